/*
 * Renders the conversation list row by row: the peer avatar through ImageLoader, the name, a
 * one-line summary of the last message, its formatted date, an unread badge and a background set
 * by the pin flag. Row views are reused through a ViewHolder stored as the view tag, so every
 * getView call must reset each field, not only the ones that changed. The placeholder avatar is
 * chosen once, in the constructor, from the viewer's role.
 */
package com.liu.chat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.chat.act.R;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.util.DateUtils;
import com.liu.chat.util.EmotionHelper;
import com.liu.chat.util.PhotoUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 会话列表：对方头像、昵称、最后一条消息、时间、未读数；置顶的会话换底色
 */
public class MessageListAdapter extends BaseAdapter {
    private Activity activity;
    private List<ChatMsg> datas;
    // 对方头像的占位图：招聘者看到的是求职者，求职者看到的是招聘者
    private DisplayImageOptions avatarOptions;

    public MessageListAdapter(Activity activity, List<ChatMsg> datas, boolean isBoss) {
        this.activity = activity;
        this.datas = datas;
        // Example: isBoss true gives worker_avatar for the loading, empty and failed states, and
        // false gives default_avatar. Settings such as caching are copied from
        // PhotoUtils.avatarImageOptions through cloneFrom.
        int avatar = isBoss ? R.drawable.worker_avatar : R.drawable.default_avatar;
        avatarOptions = new DisplayImageOptions.Builder().cloneFrom(PhotoUtils.avatarImageOptions)
                .showImageOnLoading(avatar).showImageForEmptyUri(avatar).showImageOnFail(avatar).build();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.msg_list_item, parent, false);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.msg_list_item_container);
            holder.avatar = (ImageView) convertView.findViewById(R.id.msg_list_item_avatar);
            holder.num = (TextView) convertView.findViewById(R.id.msg_list_item_num);
            holder.name = (TextView) convertView.findViewById(R.id.msg_list_item_name);
            holder.info = (TextView) convertView.findViewById(R.id.msg_list_item_info);
            holder.date = (TextView) convertView.findViewById(R.id.msg_list_item_date);
            // The tag is how the else branch recovers the holder of a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatMsg msg = datas.get(position);
        ImageLoader.getInstance().displayImage(msg.getAvatar(), holder.avatar, avatarOptions);
        holder.name.setText(msg.getName());
        holder.info.setText(getInfo(msg));
        holder.date.setText(DateUtils.dateToString(msg.getDate()));
        // The badge is hidden for a zero or negative count, but its text is still set, so a reused
        // row shows the current number whenever the badge becomes visible.
        holder.num.setVisibility(msg.getUnReadNum() > 0 ? View.VISIBLE : View.GONE);
        holder.num.setText(String.valueOf(msg.getUnReadNum()));
        // Only a pin flag of exactly 1 gives the bg colour; any other value gives white.
        holder.container.setBackgroundResource(msg.getToTop() == 1 ? R.color.bg : R.color.white);
        return convertView;
    }

    /**
     * 最后一条消息的摘要：语音、图片、职位显示类型，文字显示内容（含表情）
     */
    private CharSequence getInfo(ChatMsg msg) {
        // Types 0, 2 and 3 show fixed strings. Every other type, including 1, shows the text with
        // emotion codes drawn as images, and a null text gives an empty summary.
        switch (msg.getMsgType()) {
            case 0:
                return activity.getString(R.string.jd_info);
            case 2:
                return activity.getString(R.string.audio);
            case 3:
                return activity.getString(R.string.image);
            default:
                return msg.getMsg() == null ? "" : EmotionHelper.replace(activity, msg.getMsg());
        }
    }

    private static final class ViewHolder {
        private View container;
        private ImageView avatar;
        private TextView num;
        private TextView name;
        private TextView info;
        private TextView date;
    }
}

/*
 * Binds notification messages into list rows: date, avatar, unread badge, then a title, subtitle,
 * icon and body chosen by the message's sub type. Sub types 1 and 2 use the collect icon, 3 and 4
 * the browse icon, and 5 and 6 the publish icon. The odd types from 1 to 4 describe a single job,
 * and the even types describe a whole company with its job count. Types 5 and 6 describe newly
 * published jobs or resumes and list their salary, work years, education and city. Any other sub
 * type leaves the title, subtitle, icon and body views unset.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.util.DateUtils;
import com.liu.chat.util.PhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotificationMsgListAdapter extends CommonAdapter<ChatMsg> {

    public NotificationMsgListAdapter(List<ChatMsg> mDataList, Context mContext) {
        super(mDataList, mContext, R.layout.notionfication_list_msg_item);
    }

    @Override
    protected void setViewInfo(ViewHolder holder, ChatMsg chatMsg, int position) {

        //日期
        TextView noti_list_msg_date = (TextView) holder.findViewById(R.id.noti_list_msg_date);
        noti_list_msg_date.setText(DateUtils.dateToString(chatMsg.getDate()));
        //头像
        ImageLoader.getInstance().displayImage(chatMsg.getAvatar(),
                (ImageView) holder.findViewById(R.id.noti_list_msg_avatar), PhotoUtils.avatarImageOptions);

        //未读消息数量
        TextView num = (TextView) holder.findViewById(R.id.noti_list_item_num);
        TextView title = (TextView) holder.findViewById(R.id.noti_list_msg_title);
        TextView positionNum = (TextView) holder.findViewById(R.id.noti_list_msg_positionNum);
        TextView content = (TextView) holder.findViewById(R.id.noti_list_msg_content);
        ImageView icon = (ImageView) holder.findViewById(R.id.noti_list_msg_icon);

        // The count is always written, but the badge shows only when it is above zero. INVISIBLE
        // keeps the badge's space in the layout, so rows line up whether or not they have unread
        // messages.
        num.setText("" + chatMsg.getUnReadNum());
        num.setVisibility(chatMsg.getUnReadNum() > 0 ? View.VISIBLE : View.INVISIBLE);

        // String resources are read through the row view's own context, because this adapter is
        // not handed one here.
        Context context = holder.getConvertView().getContext();
        //按消息子类型显示
        int sub_type = chatMsg.getSubType();
        switch (sub_type) {
            case 1://收藏
                // An empty company name drops the prefix and its space, so the title is just the
                // sender's name.
                if(!TextUtils.isEmpty(chatMsg.getJd().getCpName())) {
                    title.setText(chatMsg.getJd().getCpName() + " " + chatMsg.getName());
                } else {
                    title.setText(chatMsg.getName());
                }
                // The subtitle is cleared because rows are reused and may still hold a previous
                // message's job count.
                positionNum.setText("");
                icon.setImageResource(R.drawable.notication_sc);
                content.setText(context.getString(com.liu.chat.act.R.string.sys_msg_collect_jd));
                break;
            case 2://收藏
                title.setText(chatMsg.getJd().getCpName() + " " + chatMsg.getName());
                icon.setImageResource(R.drawable.notication_sc);
                // The subtitle shows the job count, e.g. a count of 3 gives "共3个职位".
                positionNum.setText("共" + chatMsg.getJdCount() + "个职位");
                content.setText(context.getString(com.liu.chat.act.R.string.sys_msg_collect_rs));
                break;
            case 3://查看
                if(!TextUtils.isEmpty(chatMsg.getJd().getCpName())) {
                    title.setText(chatMsg.getJd().getCpName() + " " + chatMsg.getName());
                } else {
                    title.setText(chatMsg.getName());
                }
                positionNum.setText("");
                icon.setImageResource(R.drawable.notication_ck);
                content.setText(context.getString(com.liu.chat.act.R.string.sys_msg_brower_jd));
                break;
            case 4://查看
                title.setText(chatMsg.getJd().getCpName() + " " + chatMsg.getName());
                positionNum.setText("共" + chatMsg.getJdCount() + "个职位");
                icon.setImageResource(R.drawable.notication_ck);
                content.setText(context.getString(com.liu.chat.act.R.string.sys_msg_brower_rs));
                break;
            case 5://发布
                title.setText(chatMsg.getJd().getCpName() + " " + chatMsg.getName());
                positionNum.setText(context.getString(com.liu.chat.act.R.string.sys_msg_create_jd) + ":" + chatMsg.getJd().getName());
                icon.setImageResource(R.drawable.notication_fb);
                // Job fields are joined with "|", e.g. salary S, years Y, education E and city C
                // give "S|Y|E|C".
                content.setText(chatMsg.getJd().getSalary() + "|" + chatMsg.getJd().getWorkYear() + "|" + chatMsg.getJd().getEducation() + "|" + chatMsg.getJd().getCity());
                break;
            case 6://发布
                if(!TextUtils.isEmpty(chatMsg.getJd().getCpName())) {
                    title.setText(chatMsg.getJd().getCpName() + " " + chatMsg.getName());
                } else {
                    title.setText(chatMsg.getName());
                }
                positionNum.setText(context.getString(com.liu.chat.act.R.string.sys_msg_create_rs));
                icon.setImageResource(R.drawable.notication_fb);
                content.setText(chatMsg.getJd().getSalary() + "|" + chatMsg.getJd().getWorkYear() + "|" + chatMsg.getJd().getEducation() + "|" + chatMsg.getJd().getCity());
                break;
            default:
                break;
        }
    }

}

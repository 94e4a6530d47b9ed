/*
 * Shows invitation entries kept in three sublists, either one sublist at a time or all three back
 * to back, as listType selects. getCount, getItem and getView each turn a flat row position into a
 * sublist and an offset. getView stores that pair in listTypeTemp and posTemp, which setView then
 * reads, so setView depends on getView running first for the same row. currentRole decides whether
 * a row shows the getRs() fields or the getJd() fields.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.bean.InviteBossBean;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.List;

public class InviteAdapter extends BaseAdapter {

    /**
     * Each constant indexes mData directly, while LIST_ALL instead means sublists 0, 1 and 2
     * concatenated in that order.
     */
    public final int LIST_0 = 0;
    public final int LIST_1 = 1;
    public final int LIST_2 = 2;
    public final int LIST_ALL = 3;

    private LayoutInflater mInflater;
    /**
     * Must hold at least three sublists whenever listType is LIST_ALL or 2, since those paths
     * index them directly; an empty outer list yields a count of zero.
     */
    private List<List<InviteBossBean.DataBean>> mData;

    private Context mContext;

    /**
     * Public and read on every call; changing it through refresh(data, listType) also redraws the
     * list in the new mode.
     */
    public int listType = LIST_0;
    /**
     * Scratch state handed from getView to setView; it reflects only the row bound last.
     */
    private int listTypeTemp;
    private int posTemp;
    public int currentRole;


    public InviteAdapter(Context context, List<List<InviteBossBean.DataBean>> data, int role) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mData = data;
        currentRole = role;
    }

    public void refresh(List<List<InviteBossBean.DataBean>> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Sets the mode before the data so the single notifyDataSetChanged redraws with both.
     */
    public void refresh(List<List<InviteBossBean.DataBean>> data, int listType) {
        this.listType = listType;
        refresh(data);
    }

    @Override
    public int getCount() {
        int cnt = 0;
        // Sublists of sizes 2, 3 and 1 give 6 rows in LIST_ALL mode, or 3 when listType is LIST_1.
        if (listType == LIST_ALL) {
            if (!mData.isEmpty()) {
                cnt = mData.get(LIST_0).size() + mData.get(LIST_1).size() + mData.get(LIST_2).size();
            }
        } else {
            if (!mData.isEmpty()) {
                cnt = mData.get(listType).size();
            }
        }
        return cnt;
    }

    @Override
    public Object getItem(int position) {
        Object item;
        if (listType == LIST_ALL) {
            // Positions map in sublist order; with sizes 2, 3 and 1, position 4 lands in LIST_1 at
            // offset 4 - 2 = 2, and position 5 in LIST_2 at 5 - 2 - 3 = 0.
            if (position < mData.get(LIST_0).size()) {
                item = mData.get(LIST_0).get(position);
            } else {
                int temp_1 = mData.get(LIST_0).size();
                if (position < temp_1 + mData.get(LIST_1).size()) {
                    item = mData.get(LIST_1).get(position - mData.get(LIST_0).size());
                } else {
                    item = mData.get(LIST_2).get(position - mData.get(LIST_0).size() - mData.get(LIST_1).size());
                }
            }
        } else {
            item = mData.get(listType).get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.invite_list_item, null);
            holder = new ViewHolder();
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_work_year = (TextView) convertView.findViewById(R.id.tv_work_year);
            holder.tv_education = (TextView) convertView.findViewById(R.id.tv_education);
            holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Same mapping as getItem, but the sublist and offset go into fields for setView instead
        // of being returned.
        if (listType == LIST_ALL && !mData.isEmpty()) {
            if (position < mData.get(LIST_0).size()) {
                listTypeTemp = LIST_0;
                posTemp = position;
            } else {
                int temp_1 = mData.get(LIST_0).size();
                if (position < temp_1 + mData.get(LIST_1).size()) {
                    listTypeTemp = LIST_1;
                    posTemp = position - mData.get(LIST_0).size();
                } else {
                    listTypeTemp = LIST_2;
                    posTemp = position - mData.get(LIST_0).size() - mData.get(LIST_1).size();
                }
            }
        } else {
            listTypeTemp = listType;
            posTemp = position;
        }
        // An empty outer list binds nothing; getCount is zero in that case anyway.
        if (!mData.isEmpty()) {
            setView(holder, posTemp);
        }
        return convertView;
    }

    private void setView(ViewHolder holder, int pos) {

        // Feedback 1 and 2 give fixed labels, suitable and unsuitable; any other value reads as
        // unprocessed in sublist 0 and as in progress in the others.
        if (mData.get(listTypeTemp).get(pos).getFeedback() == 1) {
            holder.tv_status.setText("【合适】");
        } else if (mData.get(listTypeTemp).get(pos).getFeedback() == 2) {
            holder.tv_status.setText("【不合适】");
        } else {
            if (listTypeTemp == LIST_0) {
                holder.tv_status.setText("【未处理】");
            } else {
                holder.tv_status.setText("【处理中】");
            }
        }
        // Role 2 shows the getRs() user's avatar, name and highest education with its work years
        // and city; any other role shows the getJd() title, work years, education and city with
        // its user's avatar.
        if (currentRole == 2) {
            ImageLoaderUtils.getInstance().displayAvatar(mContext, mData.get(listTypeTemp).get(pos).getRs().getUser().getAvatar(), holder.iv_avatar);
            holder.tv_title.setText(mData.get(listTypeTemp).get(pos).getRs().getUser().getName());
            holder.tv_work_year.setText(mData.get(listTypeTemp).get(pos).getRs().getWork_year());
            holder.tv_education.setText(mData.get(listTypeTemp).get(pos).getRs().getUser().getHighest_edu());
            holder.tv_city.setText(mData.get(listTypeTemp).get(pos).getRs().getCity());
        } else {
            ImageLoaderUtils.getInstance().displayAvatar(mContext, mData.get(listTypeTemp).get(pos).getJd().getUser().getAvatar(), holder.iv_avatar);
            holder.tv_title.setText(mData.get(listTypeTemp).get(pos).getJd().getTitle());
            holder.tv_work_year.setText(mData.get(listTypeTemp).get(pos).getJd().getWork_year());
            holder.tv_education.setText(mData.get(listTypeTemp).get(pos).getJd().getEducation());
            holder.tv_city.setText(mData.get(listTypeTemp).get(pos).getJd().getCity());
        }
        // The creation time is shown as given, for both roles.
        holder.tv_time.setText(mData.get(listTypeTemp).get(pos).getCreated_at());
    }

    static class ViewHolder {
        private ImageView iv_avatar;
        private TextView tv_title;
        private TextView tv_status;
        private TextView tv_work_year;
        private TextView tv_education;
        private TextView tv_city;
        private TextView tv_time;
    }

}

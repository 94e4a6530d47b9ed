/*
 * Feeds a ListView with rows of two kinds, chosen by whether a map has an is_kan key. Type 0 shows
 * a job posting with title, salary, category and city. Type 1 shows a message with name, time,
 * mobile, intro and a new badge. getView inflates each kind from its own layout and caches its
 * child views in a holder stored as the view's tag. refresh swaps in a new list and redraws.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

import java.util.List;
import java.util.Map;

/**
 * 老板留言页ListView的适配器
 */
public class BossLeaveMessageListViewAdapter2 extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Map<String, Object>> mData;
    private Context mContext;

    public BossLeaveMessageListViewAdapter2(List<Map<String, Object>> datas, Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = datas;
        mContext = context;
    }

    /**
     * Stores the given list reference as the data source and asks the ListView to rebind every
     * row.
     */
    public void refresh(List<Map<String, Object>> datas) {
        mData = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, here 0 and 1, so the
        // ListView keeps a separate pool of recycled views for each kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the presence of the is_kan key decides the type, not its value.
        if (mData.get(position).containsKey("is_kan")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only the holder for this position's type is filled. The other stays null.
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;

        // A new row is inflated from the layout for its type. Its child views are looked up once
        // and kept in the holder set as the tag.
        if (null == convertView) {
            if (getItemViewType(position) == 0) {
                convertView = mInflater
                        .inflate(R.layout.leave_meassage_item2, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.tv_salary = (TextView) convertView
                        .findViewById(R.id.tv_salary);
                holder.tv_category_and_city = (TextView) convertView
                        .findViewById(R.id.tv_category_and_city);
                holder.view_gray = convertView.findViewById(R.id.view_gray);
                convertView.setTag(holder);
            }

            if (getItemViewType(position) == 1) {
                convertView = mInflater
                        .inflate(R.layout.leave_meassage_item, null);
                holder2 = new ViewHolder2();
                holder2.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder2.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder2.tv_phoneNumber = (TextView) convertView
                        .findViewById(R.id.tv_phone_number);
                holder2.tv_resume = (TextView) convertView
                        .findViewById(R.id.tv_resume);
                holder2.tv_new = (TextView) convertView.findViewById(R.id.tv_new);

                convertView.setTag(holder2);
            }

        } else {

            // Recycled views come from the pool of the same type, so the tag cast matches the
            // holder class.
            if (getItemViewType(position) == 0) {
                holder = (ViewHolder) convertView.getTag();
            }
            if (getItemViewType(position) == 1) {
                holder2 = (ViewHolder2) convertView.getTag();
            }
        }

        if (getItemViewType(position) == 0) {
            holder.tv_title.setText(mData.get(position).get("title").toString());
            // Salary is shown with a "￥ " prefix.
            holder.tv_salary.setText("￥ " + mData.get(position).get("salary").toString());
            holder.tv_category_and_city.setText(mData.get(position).get("category").toString() + " | " + mData.get(position).get("city").toString());
            // The gray divider is hidden only on the first row. The else branch brings it back on
            // recycled views.
            if (position == 0) {
                holder.view_gray.setVisibility(View.GONE);
            } else {
                holder.view_gray.setVisibility(View.VISIBLE);
            }
        }

        if (getItemViewType(position) == 1) {
            holder2.tv_name.setText(mData.get(position).get("name").toString());
            holder2.tv_time.setText(mData.get(position).get("created_at").toString());
            holder2.tv_phoneNumber.setText(mData.get(position).get("mobile").toString());
            holder2.tv_resume.setText("个人简介：" + mData.get(position).get("intro").toString());
            // is_kan "0" shows the new badge. Any other value makes it INVISIBLE, which keeps its
            // space in the row.
            if (mData.get(position).get("is_kan").toString().equals("0")) {
                holder2.tv_new.setVisibility(View.VISIBLE);
            } else {
                holder2.tv_new.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Cached child views for the posting rows, type 0.
     */
    private static class ViewHolder {
        private TextView tv_title;
        private TextView tv_salary;
        private TextView tv_category_and_city;

        private View view_gray;

    }

    /**
     * Cached child views for the message rows, type 1.
     */
    private static class ViewHolder2 {
        private TextView tv_name;
        private TextView tv_new;
        private TextView tv_time;
        private TextView tv_phoneNumber;
        private TextView tv_resume;

    }
}

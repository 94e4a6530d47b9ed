/*
 * Lists the caller's common phrases as plain text rows, inflating chat_bottom_cyy_item only when
 * no recycled row is given. The string at each position is written into tv_text. The list is held
 * by reference, so edits to it show after notifyDataSetChanged.
 */
package com.liu.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liu.chat.act.R;

import java.util.List;

/**
 * 常用语列表
 */
public class CyyAdapter extends BaseAdapter {
    private Context context;
    private List<String> datas;

    public CyyAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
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
        // Recycled rows skip inflation, and the text is overwritten on every call so a reused row
        // never keeps an old phrase.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_bottom_cyy_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(datas.get(position));
        return convertView;
    }
}

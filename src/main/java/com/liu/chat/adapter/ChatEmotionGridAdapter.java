/*
 * Feeds one page of emotion codes into a grid, where each cell inflates chat_emotion_item and
 * shows the drawable EmotionHelper maps its code to. The list starts empty, so the grid shows
 * nothing until setDatas supplies a page, such as one entry of EmotionHelper.emojiGroups.
 */
package com.liu.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.liu.chat.act.R;
import com.liu.chat.util.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页表情网格，条目为表情文本（如 ":smile:"）
 */
public class ChatEmotionGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> datas = new ArrayList<String>();

    public ChatEmotionGridAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<String> datas) {
        // Keeps the caller's list itself rather than a copy, so a grid already on screen changes
        // only after notifyDataSetChanged is called.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_emotion_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.emotionImageView);
        // A code unknown to EmotionHelper yields resource 0, and setImageResource(0) leaves the
        // cell without an image.
        imageView.setImageResource(EmotionHelper.getEmotionResId(datas.get(position)));
        return convertView;
    }
}

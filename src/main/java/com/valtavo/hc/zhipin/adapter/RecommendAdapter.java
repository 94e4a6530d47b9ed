/*
 * Shows suggestion strings in a simple one-line list, marking the first place where the user's
 * typed text appears. setUserInput supplies the text that each row is matched against when it is
 * bound.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;
import com.liu.chat.act.R;

import java.util.List;

public class RecommendAdapter extends CommonAdapter<String> {

    /**
     * The text typed by the user; setViewInfo reads it for every row, so it is set before the list
     * binds.
     */
    private String userInput;

    @SuppressWarnings("unused")
    public RecommendAdapter(List<String> mDataList, Context mContext) {
        super(mDataList, mContext, android.R.layout.simple_list_item_1);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setViewInfo(ViewHolder holder, String s, int position) {
        TextView textView = holder.findViewById(android.R.id.text1);
        // Only the first match is wrapped in a blue font tag, and the rest is passed through
        // Html.fromHtml. For s = "abcabc" and input "bc": index 1 and length 2 give "a", then "bc"
        // in blue, then "abc".
        if (s.contains(userInput)) {
            int index = s.indexOf(userInput);
            int len = userInput.length();
            Spanned temp = Html.fromHtml(s.substring(0, index) + "<font color="
                    + textView.getContext().getResources().getColor(R.color.blue) + ">" + s.substring(index, index + len)
                    + "</font>" + s.substring(index + len, s.length()));
            textView.setText(temp);
        } else {
            textView.setText(s);
        }

    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }
}

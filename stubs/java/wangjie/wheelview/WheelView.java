// Stand-in for wangjie's WheelView: a small wheel picker built on ScrollView.
package wangjie.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small wheel picker - a vertical scroll list of items whose middle row is the selection; scrolling snaps to a
 * row, tapping a row selects it, and the listener hears each user selection.
 */
public class WheelView extends ScrollView {
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout rows;
    private final int rowHeight;
    private List<String> items = new ArrayList<>();
    private int selected;
    private OnWheelViewListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        setVerticalScrollBarEnabled(false);
    }

    public void setItems(List<String> list) {
        items = list;
        rows.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(list.get(i));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(18);
            final int index = i;
            row.setOnClickListener(v -> select(index, true));
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
        select(Math.min(selected, Math.max(list.size() - 1, 0)), false);
    }

    public void setSeletion(int index) {
        select(index, false);
    }

    public int getSeletedIndex() {
        return selected;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void select(int index, boolean byUser) {
        boolean changed = index != selected;
        selected = index;
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == index ? Color.BLACK : Color.LTGRAY);
        }
        post(() -> smoothScrollTo(0, selected * rowHeight));
        if (byUser && changed && listener != null && index < items.size()) {
            listener.onSelected(index, items.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {  // five rows show, the middle one selected
            // Five rows unless the layout fixes the height, and there is no setOffset, unlike
            // wangjie's WheelView, which shows offset rows on each side of the selection (one by
            // default, so three rows in all).
            heightSpec = MeasureSpec.makeMeasureSpec(5 * rowHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int pad = Math.max(0, (h - rowHeight) / 2);  // lets the first and last rows reach the middle
        rows.setPadding(0, pad, 0, pad);
        post(() -> scrollTo(0, selected * rowHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
            int index = Math.round(getScrollY() / (float) rowHeight);
            select(Math.max(0, Math.min(items.size() - 1, index)), true);
        }
        return handled;
    }
}

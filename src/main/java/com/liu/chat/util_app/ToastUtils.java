/*
 * Builds toast messages through the makeText factories, which store a context, a text and a
 * short/long flag. show displays a platform Toast with that stored text. The other members prepare
 * a custom overlay window: init fills layout parameters, getDefaultToastView builds a styled
 * TextView from the text set by setContent, setView supplies the view, and removeView detaches it
 * from the window manager and cancels the pending timerRunnable.
 */
package com.liu.chat.util_app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.liu.chat.act.R;

/**
 * Toast工具类
 */
public class ToastUtils {
    private Context mContext;
    /**
     * Text for the custom view from getDefaultToastView; it is separate from txt, which is what
     * show displays.
     */
    private String mToastContent = "";
    private String txt = "";
    private boolean isShort;
    /**
     * Stored by setDuration; show chooses its length only from isShort.
     */
    private int duration = 0;

    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;
    private View toastView;
    private static final int LENGTH_SHORT = 2000;
    private static final int LENGTH_LONG = 3500;
    private static Handler mHandler;
    /** 定时移除窗口 */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    /**
     * 构造方法
     * @param context
     * @param content
     * @param isShort
     */
    private ToastUtils(Context context, String content, boolean isShort){
       // The constructor is private, so instances come only from makeText.
       setContext(context);
       setTxt(content);
       setShort(isShort);
    }

    private Context getContext() {
        return mContext;
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    private String getTxt() {
        return txt;
    }

    private void setTxt(String txt) {
        this.txt = txt;
    }

    private boolean isShort() {
        return isShort;
    }

    private void setShort(boolean aShort) {
        isShort = aShort;
    }

    /**
     * 初始化数据
     */
    private void init(){
        mWindowParams = new WindowManager.LayoutParams();
        //------------------------------- layout params
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowParams.alpha = 1;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        //------------------------------- must have attribute
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        // The toast window type, and the package name on the next line, let the overlay be added
        // as a toast-style window.
        mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mWindowParams.packageName = mContext.getPackageName();

        mWindowParams.windowAnimations = R.style.toast_anim;//显示和隐藏的动画
        // With bottom gravity, y is an offset upward from the bottom; a 1080 px wide screen places
        // it 216 px up.
        mWindowParams.y = mContext.getResources().getDisplayMetrics().widthPixels / 5;//设置Toast在Y轴的位置
    }

    /**
     * 设置Toast的样式
     * @return
     */
    private View getDefaultToastView() {
        TextView toastView = new TextView(mContext);
        toastView.setText(mToastContent);

        // Text starts at the leading edge and is centred vertically.
        toastView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        toastView.setFocusable(false);
        toastView.setClickable(false);
        toastView.setFocusableInTouchMode(false);
        toastView.setTextColor(Color.WHITE);
        toastView.setBackgroundResource(R.drawable.shape_toast_corner);
        return toastView;
    }

    /**
     * 显示Toast
     */
    public void show() {
            // Shows a system Toast with the constructor text, long unless isShort.
            Toast.makeText(getContext(), getTxt(), isShort() ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /**
     * 移除Toast
     */
    public void removeView() {
        // Acts only when a view is set and still attached. Removing a detached view would make the
        // window manager throw IllegalArgumentException.
        if (toastView != null) {
            if (toastView.getParent() != null) {
                mWindowManager.removeView(toastView);
                mHandler.removeCallbacks(timerRunnable);
            }
        }
    }

    /**
     * 创建Toast方法
     * @param context -- 上下文
     * @param content -- 内容
     * @param isShort -- 是否短时间显示
     * @return
     */
    public static ToastUtils makeText(Context context, String content, boolean isShort) {
        return new ToastUtils(context, content, isShort);
    }
    /**
     * 创建Toast方法
     * @param context 根据上下文
     * @param strId 根据strings.xml中的string资源id来设置Toast要显示的内容
     * @param isShort 是否短时间显示
     * @return
     */
    public static ToastUtils makeText(Context context, int strId, boolean isShort) {
        // The resource string is resolved once here, and an unknown id throws
        // Resources.NotFoundException.
        return new ToastUtils(context, context.getString(strId), isShort);
    }


    /**
     * 设置Toast的文本内容
     * @param content
     */
    public void setContent(String content) {
        mToastContent = content;
    }

    /**
     * 设置Toast显示的时间
     * @param duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 设置Toast的样式视图，返回本对象用作链式调用
     * @param view -- 样式视图
     * @return
     */
    public ToastUtils setView(View view) {
        toastView = view;
        return this;
    }

}

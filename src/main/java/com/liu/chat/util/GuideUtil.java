/*
 * Shows a full-screen guide image above the current activity through its WindowManager. The
 * singleton's initGuide stores the activity and its window manager and builds an ImageView for the
 * given drawable. It then posts message 1 to a main-looper handler, which adds the view 500 ms
 * later. Tapping the image removes it. The isFirst flag gates initGuide and changes only through
 * setFirst.
 */
package com.liu.chat.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.liu.chat.act.R;

/**
 * 　　使用windowManager，悬浮窗口和提示      需要android.permission.SYSTEM_ALERT_WINDOW权限    
 */
public class GuideUtil{
	private Context context;
	private ImageView imgView;
	private boolean isFirst = true;
	private static GuideUtil instance = null;        //单例
	private WindowManager windowManager;          
	/**
	 * Because the handler is bound to the main looper, addView runs on the UI thread whichever
	 * thread called initGuide.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
                switch (msg.what) {           
                    
                case 1:
		             //为层设置各种参数
		    	    WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
					wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					wmParams.format = 1;
					wmParams.gravity = Gravity.TOP | Gravity.LEFT;    //设置这个左上角为原点（0,0）
					// Width and height come from the stored context, so the view covers the whole
					// screen; initGuide must have set context before this message is handled.
					wmParams.width = ScreenUtils.getScreenWidth(context);
					wmParams.height = ScreenUtils.getScreenHeight(context);
		            wmParams.windowAnimations = R.style.view_anim;
					//通过WindowManager添加imgView，此时png已经悬浮
		            windowManager.addView(imgView, wmParams);
					break;     
					
                default:
					break;

				}
		    }
			
		
	};
	private GuideUtil(){
		
	}
	public static GuideUtil getInstance(){
		synchronized (GuideUtil.class) {
			if(null == instance){
				instance = new GuideUtil();
			}
		}
		return instance; 
	}
	
	public void initGuide(Activity context,int drawableRourcesId){
		if(isFirst){
			this.context = context;
			windowManager = context.getWindowManager();
	
			//设置需要悬浮的图层
			imgView = new ImageView(context);
			imgView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT));
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setImageResource(drawableRourcesId);	
			// The view is added only when this message is handled, 500 ms later. Code 1 is the
			// only code the handler acts on.
			handler.sendEmptyMessageDelayed(1, 500);         //表示发出要求进入第一个case，延迟500ms
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {                    //把悬浮窗口给移除，移除要在加载完windowManager之后
					// The same windowManager that added the view removes it, so the tap undoes the
					// delayed add.
					windowManager.removeView(imgView);
				}
			});
		}
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
}

/*
 * Row for the profile picture. It holds a label centred vertically on the left, an image aligned
 * right, and a 60dp avatar placed just left of that image. The setAvatar overloads set the avatar
 * from a URI, a Bitmap or a RoundedBitmapDrawable, and getAvatar exposes the view so callers can
 * load into it directly.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.util.DensityUtils;
import com.liu.chat.act.R;

public class PersonalAvatarView extends RelativeLayout {
	private ImageView avatar;
	private TextView mTitle;

	public PersonalAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		TextView prompt = new TextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		prompt.setLayoutParams(params);
       prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
       prompt.setTextColor(getResources().getColor(R.color.black_deep));
       prompt.setText(R.string.personal_avatar);
       
       ImageView enter = new ImageView(context);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		enter.setLayoutParams(params1);
		// Id 4 is what the avatar's LEFT_OF rule points to; the two must change together.
		enter.setId(4);


		
		
		avatar = new ImageView(context);
		int val = DensityUtils.dp2Px(context, 60);
		LayoutParams params2 = new LayoutParams(val,val);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		// Keeps the avatar next to the right-aligned image however wide it is.
		params2.addRule(RelativeLayout.LEFT_OF, 4);
		avatar.setLayoutParams(params2);
		
		addView(prompt);
		addView(enter);
		addView(avatar);
	}
	
	public void setAvatar(Uri uri){
		avatar.setImageURI(uri);
	}

	public void setAvatar(Bitmap bitmap){
		avatar.setImageBitmap(bitmap);
	}
	public void setAvatar(RoundedBitmapDrawable rbd){
		avatar.setImageDrawable(rbd);
		
	}
	
	/**
	 * Returns the live ImageView, so callers can change it beyond the setAvatar methods.
	 */
	public ImageView getAvatar(){
		return avatar;
	}
}

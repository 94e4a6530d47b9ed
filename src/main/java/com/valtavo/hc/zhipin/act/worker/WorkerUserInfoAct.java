/*
 * Lets the signed-in worker view and edit their name, sex and avatar, then save them to the
 * server. On start it reads the cached user map for the uid, fetches the profile into mDataMap and
 * fills the views. Edits return through onActivityResult: a name or sex from an editor, or an
 * image that is chosen, cropped and uploaded by AvatarUtils, whose result arrives in getResult.
 * Each edit sets isUp, so leaving by either back control asks for confirmation. Saving validates,
 * sends the update, then copies the fields into the chat user, the cached map and shared
 * preferences before finishing with result 31.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.ImagesAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.AvatarUtils;
import com.valtavo.hc.zhipin.util.FileCameraUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.EditJobView;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.valtavo.hc.zhipin.view.PersonalAvatarView;
import com.liu.chat.entity.User;
import com.liu.chat.service.IMClientService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkerUserInfoAct extends BaseAct implements View.OnClickListener,AvatarUtils.OnUploadImageListener,LoadingView.OnErrorReloadListener,ConfirmDialog.OnConfirmDialogListener {
	
	private ImageView mBaseBack;
	private TextView mBaseTitle;
	private TextView mSave;
	private PersonalAvatarView mAvatar;
	private EditJobView mName;
	private EditJobView mSex;
	private LoadingView mLoading;
	/**
	 * Columns passed to checkUpdateInfo when saving; setCacheUser copies the same four keys into
	 * the cached user map.
	 */
	private String[] mColumns={"name","sex","avatar","is_fill_user"};
	/**
	 * mDataMap is the server copy being edited and stays null until getUserInfo succeeds; mUserMap
	 * is the locally cached signed-in user, read for its "uid".
	 */
	private Map<String,Object> mDataMap,mUserMap;
	private AvatarUtils mUtils;
	/**
	 * Reused one-element list for AvatarUtils.uploadImg, cleared before each upload.
	 */
	private List<Bitmap> mBitmaps;
	/**
	 * isTakePic marks a camera photo sent to cropping, so its file is deleted when the crop
	 * returns; isUp marks unsaved edits and decides whether leaving prompts.
	 */
	private boolean isTakePic, isUp;
	private ConfirmDialog mConfirm;
	/**
	 * Photo URI taken from AvatarUtils when the camera returns.
	 */
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_user_info);
		closeSwipeBack();
		MobclickAgent.setDebugMode(true);    
	    MobclickAgent.openActivityDurationTrack(true);
		init();
	}
	
	@Override 
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics agent can time this screen.
        MobclickAgent.onResume(this);
    }
    
    @Override 
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	private void init(){
		// The dialog's confirm saves and its cancel finishes without saving, through confirm() and
		// cancel() below.
		mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
		mBitmaps = new ArrayList<Bitmap>();
		mUtils=new AvatarUtils(this);
		mBaseBack=(ImageView) findViewById(R.id.header_back);
		mBaseTitle=(TextView) findViewById(R.id.header_title);
		mSave=(TextView) findViewById(R.id.user_info_bottom);
		mAvatar=(PersonalAvatarView) findViewById(R.id.user_info_avatar);
		mLoading=(LoadingView) findViewById(R.id.user_info_loading);
		
		mName=(EditJobView) findViewById(R.id.user_info_name);
		mSex=(EditJobView) findViewById(R.id.user_info_sex);
		mBaseBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mName.setOnClickListener(this);
		mSex.setOnClickListener(this);
		mAvatar.setOnClickListener(this);
		mLoading.setOnErrorReloadListener(this);
		mUtils.setOnUploadImageListener(this);
		mConfirm.setOnConfirmDialogListener(this);
		mConfirm.setConfirmText(R.string.edit_save);
		mConfirm.setContentText(R.string.confirm_save);
		// Must be read before getUserInfo, which uses its "uid".
		mUserMap=UserInfoMapUtils.getInstance().getUserInfo(this);
		mBaseTitle.setText(R.string.self_info_);
		getUserInfo();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(){
		// The uid is parsed from the cached map, so a non-numeric value throws
		// NumberFormatException here.
		UserService.getUserInfo(Integer.parseInt(mUserMap.get("uid").toString()), new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				Map<String,Object> result=(Map<String,Object>) obj;
				// A failed status or a network failure puts the loading view in its error state,
				// whose reload calls this method again.
				if(httpSuccess(result)){
					mLoading.setVisibility(View.GONE);
					mDataMap=(Map<String, Object>) result.get("data");
					initUserInfo();
				}else{
					mLoading.loadingDataError();
				}
			}
			
			@Override
			public void failure() {
				mLoading.loadingDataError();
			}
		});
	}
	
	private void updateUserInfo(){
		// check also sets is_fill_user to 1 in mDataMap, so that value goes out with this update.
		if(check()){
			showPrompt(R.string.ing_save);
			Map<String,Object> map=checkUpdateInfo(mDataMap, mColumns);
			UserService.updateUserInfo(map, new ThreadHandler.OnThreadHandlerListener() {
				
				@Override
				public void success(Object obj) {
					dismissPrompt();
					Map<String,Object> result=(Map<String,Object>) obj;
					// On a non-success answer only the prompt is dismissed and the screen stays
					// open.
					if(httpSuccess(result)){
						setCacheUser();
					}
				}
				
				@Override
				public void failure() {
					dismissPrompt();
					httpFailure();
				}
			});
		}
	}
	
	/**
	 * 设置用户信息
	 */
	private void setCacheUser() {
		String avatar = mDataMap.get("avatar").toString();
		String name = mDataMap.get("name").toString();
		// Updates the open chat user, if any, so the new name and avatar show in chat as well.
		User user = IMClientService.getInstance().getUser();
		if (user != null) {
			user.setAvatar(avatar);
			user.setName(name);
		}
		mUserMap.put("name", name);
		mUserMap.put("sex", mDataMap.get("sex").toString());
		mUserMap.put("avatar", avatar);
		mUserMap.put("is_fill_user", mDataMap.get("is_fill_user").toString());
		// Persists the merged map under "user_info"; result 31 tells the caller the profile was
		// saved.
		SharedPreferencesUtils.write(mUserMap, WorkerUserInfoAct.this, "user_info");
		setResult(31);
		finish();
	}
	
	private boolean check(){
		boolean bool=false;
		// Name is checked before sex, so only the first missing field is reported; with both
		// empty, only the no-name toast shows.
		if(TextUtils.isEmpty(mDataMap.get("name").toString())){
			ToastUtils.makeText(this, R.string.no_name,true).show();
		}else{
			if(TextUtils.isEmpty(mDataMap.get("sex").toString())){
				ToastUtils.makeText(this, R.string.no_sex, true).show();
			}else{
				bool=true;
				mDataMap.put("is_fill_user", 1);
			}
		}
		return bool;
	}
	
	private void initUserInfo(){
		String avatar=mDataMap.get("avatar").toString();
		// With an empty avatar URL the view keeps its current image.
		if(!TextUtils.isEmpty(avatar)){
			ImageLoaderUtils.getInstance().displayAvatar(this, avatar, mAvatar.getAvatar());
		}
		mName.setText(mDataMap.get("name").toString());
		mSex.setText(mDataMap.get("sex").toString());
	}
	
	/**
	 * Only code 70 prefills the current name; any other code passes "" to the two-argument
	 * getInfoEdit.
	 */
	private void getInfoEdit(int resultCode){
		String result="";
		if(resultCode==70){
			if(mDataMap.containsKey("name")){
				result=mDataMap.get("name").toString();
			}
		}
		getInfoEdit(resultCode, result);
	}
	
	/**
	 * Shared by the header back button and the hardware back key.
	 */
	private void isUpdate(){
		if(isUp){
			mConfirm.show();
		}else{
			this.finish();			
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 returns from the editors and from ImagesAct, and the result code picks the
        // action: 70 name, 71 sex, 120 a bitmap to upload, 121 album, 122 camera.
        switch (requestCode) {
        case 0:
        	if(resultCode==70){
        		isUp=true;
        		// Editors return the new value in the "result" extra.
        		mDataMap.put("name", data.getStringExtra("result"));
        		mName.setText(mDataMap.get("name").toString());
        	}else if(resultCode==71){
        		isUp=true;
        		mDataMap.put("sex", data.getStringExtra("result"));
        		mSex.setText(mDataMap.get("sex").toString());
        	}
        	else if(resultCode == 120) {
        		// The bitmap arrives as the "bitmap" parcelable inside the "img" bundle extra.
        		Bundle b = data.getBundleExtra("img");
        		showPrompt(R.string.ing_upload_img);
        		mBitmaps.clear();
        		mBitmaps.add((Bitmap) b.getParcelable("bitmap"));
        		// The upload answers asynchronously in getResult, which updates or dismisses this
        		// prompt.
        		mUtils.uploadImg(mBitmaps);
        	}else if(resultCode == 121) {
        		mUtils.startLocalAlbum();
        	}else if(resultCode == 122) {
        		mUtils.startCamera();
        	}
        	break;
        case 1:
        	if (data != null) {
        		// The returned image URI is handed to cutPictrue for cropping.
        		mUtils.cutPictrue(data.getData());
        	}
        	break;
        case 2:
        	if (data != null) {
        		showPrompt(R.string.ing_upload_img);
        		mBitmaps.clear();
        		// The cropped bitmap comes in the "data" extra and is uploaded as in the 120 case.
        		mBitmaps.add((Bitmap) data.getParcelableExtra("data"));
        		mUtils.uploadImg(mBitmaps);
        	}
        	 // Runs even when data is null, so a cancelled crop still removes the camera file.
        	 if (isTakePic) {
                 isTakePic = false;
                 FileCameraUtils.getInstance().deleteZzd();
             }
        	 break;
        case 3:
        	if(resultCode==RESULT_OK){
        		uri = mUtils.getmPhotoUri();
            	// The photo is cropped only if the saved file decodes; otherwise the file is
            	// deleted and isTakePic stays false.
            	Bitmap bit = BitmapFactory.decodeFile(FileCameraUtils.getInstance().getPath());
            	if (bit != null) {
            		mUtils.cutPictrue(uri);
            		isTakePic = true;
            	} else {
            		FileCameraUtils.getInstance().deleteZzd();
            	}
        	}
        	break;
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			isUpdate();
			break;
		case R.id.user_info_bottom:
			updateUserInfo();
			break;
		case R.id.user_info_avatar:
			// ImagesAct answers on request 0 with result codes 120 to 122.
			Intent intent=new Intent(this, ImagesAct.class);
			startActivityForResult(intent, 0);
			animActAlphaIn();
			break;
		case R.id.user_info_name:
			getInfoEdit(70);
			break;
		case R.id.user_info_sex:
			// Sex is picked from a list with code 71 instead of the text editor.
			getInfoList(71);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// The back key is consumed, returning true, so leaving always goes through isUpdate.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isUpdate();
			bool = true;
		}else{
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after every finish, including those from setCacheUser and cancel, so each exit
		// plays the same animation.
		animActOut();
	}

	@Override
	public void getResult(Object obj) {
		// Expects a list whose first element is a map with a "url"; a null first element is
		// treated as a failed upload.
		Map<String,Object> map=(Map<String, Object>) ((List<Map<String, Object>>)obj).get(0);
		if(map!=null){
			isUp=true;
			// The new URL is only held in mDataMap and marked unsaved; it reaches the server when
			// the user saves.
			mDataMap.put("avatar", map.get("url").toString());
			ToastUtils.makeText(this, R.string.upload_success, true).show();
			// The prompt stays up while the new avatar loads and is dismissed whichever way
			// loading ends.
			setPromptTxt(R.string.ing_switch_avatar);
			ImageLoaderUtils.getInstance().displayAvatar(this, mDataMap.get("avatar").toString(), mAvatar.getAvatar(), new ImageLoaderUtils.OnImageLoadingListener() {
						
						@Override
						public void success() {
							dismissPrompt();
						}
						
						@Override
						public void failure() {
							dismissPrompt();
							ToastUtils.makeText(WorkerUserInfoAct.this, R.string.switch_avatar_failure, true).show();
						}
					});
		}else{
			dismissPrompt();
			ToastUtils.makeText(this, R.string.upload_failure, true).show();
		}
	}

	@Override
	public void reload() {
		// Called from the loading view's error state to retry the fetch.
		getUserInfo();
	}
	
	@Override
	public void confirm() {
		updateUserInfo();
	}

	@Override
	public void cancel() {
		finish();
	}
}

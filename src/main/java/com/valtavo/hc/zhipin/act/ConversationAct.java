package com.valtavo.hc.zhipin.act;

import android.Manifest;
import android.content.Intent;

import com.liu.chat.act.ChatAct;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.service.IMClientService;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct2;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天界面：ChatAct with the app's screens behind its hooks. Extras (read by ChatAct): "chatMsg",
 * "jd", "type" (130/131, returned on back) and "isSendRs".
 */
public class ConversationAct extends ChatAct {

	private static final int REQUEST_DETAIL = 10;
	private static final int REQUEST_AUDIO = 11;
	private static final int REQUEST_CAMERA = 12;

	@Override
	protected boolean isBoss() {
		return IMClientService.getInstance().getCurrentRole() == 2;
	}

	@Override
	public Map<String, Object> getUserMap() {
		return UserInfoMapUtils.getInstance().getUserInfo(this);
	}

	/**
	 * The job seen from the chat (type 46): its "chat" and "send resume" buttons come back here as
	 * result 1 with "isSend".
	 */
	@Override
	public void goJdDetail(int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		Intent intent = new Intent(this, BossJDDetailAct.class);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("type", 46);
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	/**
	 * The candidate's resume seen from the chat (type 75), answering like goJdDetail.
	 */
	@Override
	public void goResumeInfo(int rsId, int jdId) {
		Intent intent = new Intent(this, WorkerResumeDetailAct.class);
		intent.putExtra("type", 75);
		intent.putExtra("id", rsId);
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	@Override
	public void goEditResume(int rsId) {
		Intent intent = new Intent(this, WorkerResumeDetailAct2.class);
		intent.putExtra("type", 73);
		intent.putExtra("id", rsId);
		startActivity(intent);
	}

	@Override
	public void goPermissionsAct(boolean isAudio) {
		if (isAudio) {
			PermissionsActivity.startActivityForResult(this, REQUEST_AUDIO, Manifest.permission.RECORD_AUDIO);
		} else {
			PermissionsActivity.startActivityForResult(this, REQUEST_CAMERA, Manifest.permission.CAMERA);
		}
	}

	@Override
	public void goInviteDetail(String yms) {
		Intent intent = new Intent(this, InviteDetailAct.class);
		intent.putExtra("type", 156);
		intent.putExtra("inviteId", yms);
		startActivity(intent);
	}

	@Override
	public void goWebView(Map<String, Object> map) {
		Intent intent = new Intent(this, WebViewAct.class);
		intent.putExtra("map", (Serializable) map);
		startActivity(intent);
	}

	/**
	 * The resume delivered to the boss, opened in the web view.
	 */
	@Override
	public void goPreview(String url) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("url", url);
		map.put("title", "简历预览");
		map.put("noTitle", false);
		Intent intent = new Intent(this, WebViewAct.class);
		intent.putExtra("map", (Serializable) map);
		startActivity(intent);
	}

	@Override
	public void browseImage(ChatMsg chatMsg) {
		Intent intent = new Intent(this, ShowImageAct.class);
		intent.putExtra("type", 1);
		intent.putExtra("image_url", chatMsg.getMsg());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL && resultCode == 1) {
			// "chat" only returns to the conversation; "send resume" / "request resume" asks here.
			if (data.getBooleanExtra("isSend", false)) {
				dispatcherRs();
			}
		} else if (requestCode == REQUEST_AUDIO && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
			// The voice button checks the permission again and now opens the record layout.
			onClick(turnToAudioBtn);
		} else if (requestCode == REQUEST_CAMERA && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
			selectImageFromCamera();
		}
	}
}

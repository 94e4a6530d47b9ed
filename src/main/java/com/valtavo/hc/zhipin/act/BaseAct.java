/*
 * Base activity for the app's screens. onCreate turns on left-edge swipe-back and builds one
 * prompt dialog that the prompt methods share, and the lifecycle hooks report resume and pause to
 * analytics. The helpers start picker, edit and conversation screens with request code 0 and then
 * set a transition. onActivityResult uses that code to unwind the stack when a child returns 131.
 * It also keeps resources at default configuration values and offers helpers that read server
 * result maps.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.entity.Tag;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.entity.JD;
import com.liu.chat.service.IMClientService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseAct extends SwipeBackActivity {

	private PromptDialog mDialog;
	private SwipeBackLayout mSwipeBackLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so closeSwipeBack can change the edge later, which means that method only works
		// after onCreate.
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		initDialog();
	}

	protected void closeSwipeBack() {
		 // An edge mask of 0 tracks no edge, which turns off swipe-back for this screen.
		 mSwipeBackLayout.setEdgeTrackingEnabled(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	private void initDialog() {
		// The dialog is created only here, so the prompt methods must not be called before
		// onCreate.
		mDialog = new PromptDialog(this, R.style.prompt_dialog);
	}

	public void showPrompt(int txtId) {
		mDialog.setText(txtId);
		mDialog.show();
	}

	/**
	 * Unlike showPrompt, these two only change the text, so a dialog already on screen can be
	 * updated in place.
	 */
	public void setPromptText(String str) {
		mDialog.setText(str);
	}

	public void setPromptTxt(int strId) {
		mDialog.setText(strId);
	}

	public void dismissPrompt() {
		mDialog.dismiss();
	}

	/**
	 * Keeps only the entries whose key appears in the key array. For example, {a:1, b:2, c:3} with
	 * keys [a, c] gives {a:1, c:3}. Listed keys that are missing are skipped, and an empty array
	 * gives an empty map.
	 */
	protected Map<String, Object> checkUpdateInfo(
			Map<String, Object> resultMap, String[] key) {
		Map<String, Object> updateMap = new HashMap<String, Object>();
		for (String str : resultMap.keySet()) {
			for (int i = 0; i < key.length; i++) {
				if (TextUtils.equals(str, key[i])) {
					updateMap.put(str, resultMap.get(str));
					break;
				}
			}
		}
		return updateMap;
	}

	/**
	 * Joins one Tag string per map inside brackets. Every map must hold non-null id and name
	 * values, or toString throws.
	 */
	protected String getSelectResult(List<Map<String, Object>> list) {
		StringBuffer tagsTmp = new StringBuffer();
		tagsTmp.append("[");
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			Tag tag = new Tag();
			tag.setId(map.get("id").toString());
			tag.setName(map.get("name").toString());
			tagsTmp.append(tag.toString()).append(",");
		}
		int len = tagsTmp.length();
		// A length above 1 means at least one tag plus a trailing comma were appended. For two
		// tags, "[t1,t2," loses its last comma and becomes "[t1,t2]". An empty list gives "[]".
		if (len > 1) {
			String str = tagsTmp.substring(0, len - 1);
			tagsTmp.setLength(0);
			tagsTmp.append(str).append("]");
		} else {
			tagsTmp.append("]");
		}
		return tagsTmp.toString();
	}

	/**
	 * Every launcher here uses request code 0, which is the only code onActivityResult reacts to.
	 */
	protected void getCityInfo(int actionType, String city) {
		Intent it = new Intent(this, CityAct.class);
		it.putExtra("type", actionType);
		it.putExtra("content", city);
		startActivityForResult(it, 0);
		animActTranslateIn();
	}

	protected void getCategoryInfo(int actionType, String categroy) {
		Intent it = new Intent(this, CategoryAct.class);
		it.putExtra("type", actionType);
		it.putExtra("content", categroy);
		startActivityForResult(it, 0);
		animActTranslateIn();
	}

	protected void getInfoList(int typePosition) {
		Intent it = new Intent(this, InfoListAct.class);
		it.putExtra("type", typePosition);
		startActivityForResult(it, 0);
		animActAlphaIn();
	}

	/**
	 * Starts the same screen with the same extras and animation as getInfoList.
	 */
	protected void getInfoWheel(int typePosition) {
		Intent it = new Intent(this, InfoListAct.class);
		it.putExtra("type", typePosition);
		startActivityForResult(it, 0);
		animActAlphaIn();
	}

	protected void getInfoEdit(int typePosition, String content) {
		Intent it = new Intent(this, InfoEditAct.class);
		it.putExtra("content", content);
		it.putExtra("type", typePosition);
		startActivityForResult(it, 0);
		animActTranslateIn();
	}

	protected void getInfoEditDialog(int typePosition, String content) {
		Intent it = new Intent(this, InfoEditAct.class);
		it.putExtra("content", content);
		it.putExtra("type", typePosition);
		startActivityForResult(it, 0);
		animActAlphaIn();
	}

	/**
	 * Same as the two-argument version, plus a visible extra.
	 */
	protected void getInfoEdit(int typePosition, String content, int type) {
		Intent it = new Intent(this, InfoEditAct.class);
		it.putExtra("content", content);
		it.putExtra("type", typePosition);
		it.putExtra("visible", type);
		startActivityForResult(it, 0);
		animActTranslateIn();
	}

	@SuppressWarnings("unchecked")
	protected void goConversation(Map<String, Object> resultJd,
			Map<String, Object> resultRs, String c_name, String c_avatar,
			String o_id, int position, boolean isSendRsCard) {
		// The job map must hold cp and user sub-maps and every key read below, or toString throws
		// on a missing value.
		Map<String, Object> resultCp = (Map<String, Object>) resultJd.get("cp");
		Map<String, Object> resultUser = (Map<String, Object>) resultJd
				.get("user");
		JD jd = new JD();
		StringBuffer sb = new StringBuffer();
		sb.append(resultJd.get("category").toString()).append(" | ")
				.append(resultJd.get("sub_category").toString());
		// The job id must be a decimal integer string, or parsing throws.
		jd.setJdId(Integer.parseInt(resultJd.get("id").toString()));
		jd.setCategory(sb.toString());
		jd.setSalary(resultJd.get("salary").toString());
		jd.setCity(resultJd.get("city").toString());
		jd.setEducation(resultJd.get("education").toString());
		jd.setTitle(resultJd.get("title").toString());
		jd.setWorkYear(resultJd.get("work_year").toString());
		jd.setBossTitle(resultUser.get("title").toString());
		jd.setSubCpName(resultCp.get("sub_name").toString());
		jd.setAvatar(resultUser.get("avatar").toString());

		jd.setRsName(resultRs.get("rsName").toString());
		jd.setRsAvatar(resultRs.get("rsAvatar").toString());
		jd.setRsCity(resultRs.get("rsCity").toString());
		jd.setRsEdu(resultRs.get("rsEdu").toString());
		jd.setRsSalary(resultRs.get("rsSalary").toString());
		jd.setRsSex(resultRs.get("rsSex").toString());
		jd.setRsSummary(resultRs.get("rsSummary").toString());
		jd.setRsWork_year(resultRs.get("rsWork_year").toString());

		ChatMsg chatMsg = new ChatMsg();
		// Needs a logged-in user, since the current user's object id is read directly.
		chatMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
		chatMsg.setUnReadNum(0);
		chatMsg.setJdId(jd.getJdId());
		chatMsg.setRsId(position);
		// "-1" means: take the value from the job's user data
		if (TextUtils.equals(c_name, "-1")) {
			chatMsg.setName(resultUser.get("name").toString());
			jd.setName(resultUser.get("name").toString());
		} else {
			chatMsg.setName(c_name);
			jd.setName(c_name);
		}
		if (TextUtils.equals(o_id, "-1")) {
			chatMsg.setFriendObjectId(resultUser.get("im_id").toString());
		} else {
			chatMsg.setFriendObjectId(o_id);
		}
		if (TextUtils.equals(c_avatar, "-1")) {
			chatMsg.setAvatar(resultUser.get("avatar").toString());
		} else {
			chatMsg.setAvatar(c_avatar);
		}
		// An empty chat id, for example im_id "" in the user data, shows a toast instead of
		// opening the chat.
		if (!TextUtils.equals("", chatMsg.getFriendObjectId())) {
			Intent conversation = new Intent(BaseAct.this, ConversationAct.class);
			conversation.putExtra("chatMsg", chatMsg);
			conversation.putExtra("jd", jd);
			// 131 is also the result code that onActivityResult watches, so the conversation
			// screen can close the chain that opened it.
			conversation
					.putExtra("type", 131);
			conversation.putExtra("isSendRs", isSendRsCard);
			startActivityForResult(conversation, 0);
			animActIn();
		} else {
			ToastUtils.makeText(this, "no_im_id", true).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a child started with code 0 returns 131, this screen also returns 131 and finishes.
		// Each BaseAct below it that launched with code 0 then does the same, so the stack unwinds
		// step by step.
		if (requestCode == 0) {
			if (resultCode == 131) {
				setResult(131);
				finish();
			}
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// setToDefaults sets every field, including a font scale of 1, so the system font size
		// does not change text size. The update runs on every getResources call.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return super.getResources();
	}

	protected void setPullEmpty(PullToRefreshBase pBase, boolean isTop,
			boolean isBottom) {
		// The flags choose the header, footer or both. A null drawable and empty labels leave the
		// pull area blank.
		ILoadingLayout loadingLayout = pBase
				.getLoadingLayoutProxy(isTop, isBottom);
		loadingLayout.setLoadingDrawable(null);
		loadingLayout.setPullLabel("");
		loadingLayout.setRefreshingLabel("");
		loadingLayout.setReleaseLabel("");
	}

	protected void animActIn() {
		// overridePendingTransition only takes effect right after startActivity or finish, which
		// is why each launcher calls one of these right after starting.
		overridePendingTransition(R.anim.start_in_from_right,
				R.anim.start_out_from_left);
	}

	protected void animActOut() {
		overridePendingTransition(R.anim.finish_in_from_right,
				R.anim.finish_out_from_left);
	}

	protected void animActTranslateIn() {
		overridePendingTransition(R.anim.start_in_translate,
				R.anim.translate_default);
	}

	protected void animActTranslateOut() {
		overridePendingTransition(R.anim.translate_default,
				R.anim.finish_out_translate);
	}

	protected void animActAlphaIn() {
		overridePendingTransition(R.anim.start_in_alpha,
				R.anim.translate_default);
	}

	protected void animActAlphaOut() {
		overridePendingTransition(R.anim.translate_default,
				R.anim.finish_out_alpha);
	}

	protected void animActDownOut() {
		overridePendingTransition(R.anim.translate_default,
				R.anim.condition_list_translate_to_bottom);
	}

	protected void animActPushUp() {
		// An animation id of 0 means that side plays no animation.
		overridePendingTransition(R.anim.es_snack_in, 0);
	}

	protected void animActPushDown() {
		overridePendingTransition(0, R.anim.es_snack_out);
	}

	protected boolean httpSuccess(Map<String, Object> resultMap) {
		// Returns true only when both keys exist and ret parses to 0. A null map or a missing key
		// returns false with no message. A non-numeric ret throws.
		if (resultMap != null && resultMap.containsKey("ret")
				&& resultMap.containsKey("msg")) {
			int ret = Integer.parseInt(resultMap.get("ret").toString());
			if (ret == 0) { // 数据提交成功
				return true;
			} else {
				// The server message is shown to the user only when it is non-empty, but both
				// values are always logged.
				if (!resultMap.get("msg").toString().isEmpty()) {
					ToastUtils.makeText(this,
							resultMap.get("msg").toString(), true).show();
				}
				Log.i("msg---->", resultMap.get("msg").toString());
				Log.i("ret---->", resultMap.get("ret").toString());
			}
		}
		return false;
	}

	private void close() {
		// Closes the chat client first. An empty mobile is passed, so the login screen opens with
		// no number filled in.
		IMClientService.getInstance().close(null);
		clearData("");
	}

	private void clearData(String mobile) {
		// Clears the stored user info and the in-memory user map before going to login, so the
		// next screen finds no session.
		SharedPreferencesUtils.clear(this, "user_info");
		UserInfoMapUtils.getInstance().setUserMap(null);
		goLogin(mobile);
	}

	private void goLogin(String mobile) {
		Intent intent = new Intent(this, LoginRegisterAct.class);
		intent.putExtra("type", 1);
		intent.putExtra("mobile", mobile);
		startActivity(intent);
		finish();
	}

	@Override
	public void finish() {
		// Every finish, including the one in goLogin, plays the shared exit animation.
		super.finish();
		animActOut();
	}

	protected void httpFailure() {
		ToastUtils.makeText(this, R.string.timeout, true).show();
	}
}

/*
 * Binds a list of ChatMsg records to the rows of a chat ListView, picking one of eight row layouts
 * per message and filling it from the message data. getItemViewType classifies each message by its
 * msgType, type and sendType, and some branches write the result back into the message's type.
 * getView then inflates or recycles the matching layout, caches its child views in a holder stored
 * as the view tag, and passes that holder to one setXxxInfo method. Taps on rows call either the
 * owning ChatAct or an OnChatMsgAdapterCallbackListener set from outside. Binding reads and writes
 * flags on the adapter and on ChatAct, and most click handlers read those flags when they fire
 * rather than when they are attached.
 */
package com.liu.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.liu.chat.act.ChatAct;
import com.liu.chat.act.R;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.entity.JD;
import com.liu.chat.entity.User;
import com.liu.chat.service.IMClientService;
import com.liu.chat.thread.ThreadHandler;
import com.liu.chat.util.DensityUtils;
import com.liu.chat.util.EmotionHelper;
import com.liu.chat.util.JsonUtils;
import com.liu.chat.util.PhotoUtils;
import com.liu.chat.util_app.ToastUtils;
import com.liu.chat.view.ChatImageView;
import com.liu.chat.view.PlayButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.ocpsoft.prettytime.PrettyTime;

@SuppressWarnings("deprecation")
public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * Backing list shared with the caller and read directly by getCount, getItem, getItemViewType
	 * and getView; getView also reads the entry at position - 1 to decide on a time header, so
	 * list order is display order.
	 */
	private List<ChatMsg> datas;
	private Context context;
	/**
	 * One PrettyTime instance, shared by every adapter through the static millisecsToDateString.
	 */
	private static PrettyTime prettyTime = new PrettyTime();

	/**
	 * Scratch buffer reused for every voice-length label; setChatInfo clears it with setLength(0)
	 * before each use, so nothing carries over between binds.
	 */
	private StringBuffer mSb;

	/**
	 * Receiver for image, voice, resend and avatar taps. It may be null: each handler checks it
	 * before calling, so those taps do nothing until setOnChatMsgAdapterCallbackListener is
	 * called.
	 */
	private OnChatMsgAdapterCallbackListener onChatMsgAdapterCallbackListener;

	/**
	 * Role read once in the constructor. The dialog rows and the agree and refuse handlers branch
	 * on this snapshot, while the hint rows and the email check in the agree handler ask
	 * ChatAct.getCurrentRole() instead.
	 */
	private int currentRole;

	private ChatAct mChatAct;
	/**
	 * Set true by setSystemInfo and by getItemViewType for invitation or leave rows; this class
	 * only ever sets it to true. Once it is set, avatar taps in every row stop navigating.
	 */
	public boolean isSysInfo = false;

	public void setFirstChat(boolean firstChat) {
		isFirstChat = firstChat;
	}

	/**
	 * Starts true; setChatInfo sets it false through setFirstChat whenever an ordinary chat row is
	 * bound.
	 */
	public boolean isFirstChat = true;

	/**
	 * The context inflates row layouts and resolves strings; mChatAct receives the resume-exchange
	 * actions and supplies flags such as isSendOrRequest and isAgreeOrRefuse that binding reads.
	 */
	public ChatMessageAdapter(Context context, List<ChatMsg> datas, ChatAct mChatAct) {
		super();
		this.context = context;
		this.datas = datas;
		this.mChatAct = mChatAct;
		currentRole = IMClientService.getInstance().getCurrentRole();
		mSb = new StringBuffer();
	}

	/**
	 * Actions the adapter hands to its host: resend, browseImage and deleteByLongClick come from
	 * chat rows, and goJdDetail and goResumeInfo come from avatar taps.
	 */
	public interface OnChatMsgAdapterCallbackListener {
		public void resend(ChatMsg chatMsg);

		public void browseImage(ChatMsg msg);

		public void deleteByLongClick(ChatMsg chatMsg);

		public void goEditResume(int type);

		public void goJdDetail(int jdId);

		public void goPermissionsAct(boolean isJd);

		public void goResumeInfo(int rsId, int jdId);
	}

	/**
	 * Formats a timestamp for a time header. Within 86400000 ms (24 hours) of now it uses
	 * PrettyTime's relative wording; anything older uses the month-day and 24-hour pattern below.
	 * A time in the future gives a negative difference and also takes the relative branch.
	 */
	public static String millisecsToDateString(long time) {
		String currentTime;
		long now = System.currentTimeMillis();
		long durTime = now - time;

		if (durTime < 86400000) {
			currentTime = prettyTime.format(new Date(time));
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			currentTime = dateFormat.format(new Date(time));
		}
		return currentTime;
	}

	/**
	 * The parameter names do not match how getView calls this: it passes the previous row's time
	 * as now and the current row's time as pre. The result is therefore true when the current
	 * message is more than 180000 ms after the one above it. For example, a gap of 181000 ms shows
	 * a header and a gap of 179000 ms hides it.
	 */
	public static boolean haveTimeGap(long now, long pre) {
		return pre - now > 180000;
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
		// Uses the position as the id, so an item's id changes whenever rows are inserted above
		// it.
		return position;
	}

	/**
	 * Runs once for each freshly inflated chat_title_jd_2 layout and stores the holder as the view
	 * tag, so recycled rows skip the lookups.
	 */
	private void initJd(View conView, JdInfoUI jdInfo) {
		jdInfo.title = (TextView) conView.findViewById(R.id.jd_title);
		jdInfo.subCpName = (TextView) conView.findViewById(R.id.jd_cp_name);
		jdInfo.avatar = (ImageView) conView.findViewById(R.id.jd_avatar);
		jdInfo.jdInfo = (TextView) conView.findViewById(R.id.tv_jd_info);
		jdInfo.fjl = (TextView) conView.findViewById(R.id.tv_fjl);
		conView.setTag(jdInfo);
	}

	/**
	 * Fills the job card from msg.getJd(), which must be non-null. The info line joins city, work
	 * years, education and salary with two spaces, a bar and two spaces.
	 */
	private void setJdInfo(JdInfoUI jdInfo, ChatMsg msg) {

		JD mJd = msg.getJd();
		ImageLoader.getInstance().displayImage(mJd.getAvatar(), jdInfo.avatar, PhotoUtils.avatarImageOptions);
		jdInfo.title.setText(mJd.getTitle());
		jdInfo.subCpName.setText(context.getResources().getString(R.string.cpName) + mJd.getSubCpName());
		String info = mJd.getCity() + "  |  " + mJd.getRsWork_year() + "  |  " + mJd.getRsEdu() + "  |  " + mJd.getSalary();
		jdInfo.jdInfo.setText(info);
        //判断发送或者请求简历后，删除发简历按钮
        if (mChatAct.isSendOrRequest){
            jdInfo.fjl.setVisibility(View.GONE);
        }else {
            // The handler calls three ChatAct methods in this order: requestSendResume, then
            // editSp(true, isAgreeOrRefuse), then setSendRsView. The second argument to editSp is
            // read when the click fires.
            jdInfo.fjl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChatAct.requestSendResume();
                    mChatAct.editSp(true,mChatAct.isAgreeOrRefuse);
                    mChatAct.setSendRsView();
                }
            });
        }
	}

	/**
	 * Same pattern as initJd, for the resume card in chat_title_rs_2.
	 */
	private void initRs(View holder, RsInfoUI rsInfo) {
		rsInfo.name = (TextView) holder.findViewById(R.id.boss_collect_item_position);
		rsInfo.intro = (TextView) holder.findViewById(R.id.boss_collect_item_intro);
		rsInfo.avatar = (ImageView) holder.findViewById(R.id.boss_collect_item_avatar);
		rsInfo.qjl = (TextView) holder.findViewById(R.id.tv_qjl);
		rsInfo.rsInfo = (TextView) holder.findViewById(R.id.tv_rs_info);
		holder.setTag(rsInfo);
	}

	/**
	 * Fills the resume card from the same JD object, using its resume fields for avatar, name and
	 * summary and the same four-part info line as the job card. The parameter named jdInfo holds a
	 * RsInfoUI.
	 */
	private void setRsInfo(RsInfoUI jdInfo, ChatMsg msg) {

		JD mJd = msg.getJd();
		ImageLoader.getInstance().displayImage(mJd.getRsAvatar(), jdInfo.avatar, PhotoUtils.avatarImageOptions);
		jdInfo.name.setText(mJd.getRsName());
		jdInfo.intro.setText(mJd.getRsSummary());

		StringBuilder sb = new StringBuilder();
		sb.append(mJd.getCity()).append("  |  ")
		.append(mJd.getRsWork_year()).append("  |  ")
		.append(mJd.getRsEdu()).append("  |  ")
		.append(mJd.getSalary());

		jdInfo.rsInfo.setText(sb.toString());
        //判断发送或者请求简历后，删除请求简历按钮
        if (mChatAct.isSendOrRequest){
            jdInfo.qjl.setVisibility(View.GONE);
        }else {
            // Mirrors the job card button but calls requestResume first; the button is hidden
            // instead when ChatAct.isSendOrRequest is true at bind time.
            jdInfo.qjl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChatAct.requestResume();
                    mChatAct.editSp(true,mChatAct.isAgreeOrRefuse);
                    mChatAct.setSendRsView();

                }
            });
        }
	}

	/**
	 * Holder for the job card views, kept in the row's tag.
	 */
	private static final class JdInfoUI {
		private TextView title;
		public TextView city;
		private TextView subCpName;

		public ImageView avatar;
		private TextView jdInfo;
		private TextView fjl;
	}

	private static final class RsInfoUI {
		private TextView name;
		private TextView intro;
		private ImageView avatar;
		private TextView qjl;
		private TextView rsInfo;

	}

	/**
	 * Caches both halves of the system layout: ll_common, a chat bubble with avatar and text, and
	 * ll_system, a card with title, summary and picture. setSystemInfo makes exactly one of them
	 * visible.
	 */
	private void initSystemInfo(View conView, SystemInfoUI sysInfo) {
		sysInfo.title = (TextView) conView.findViewById(R.id.chat_system_title);
		sysInfo.summary = (TextView) conView.findViewById(R.id.chat_system_summary);
		sysInfo.image = (ImageView) conView.findViewById(R.id.chat_system_img);
		sysInfo.contentView = (TextView) conView.findViewById(R.id.textContent);
		sysInfo.avatarView = (ImageView) conView.findViewById(R.id.avatar);
		sysInfo.mLlCommon = (LinearLayout) conView.findViewById(R.id.ll_common);
		sysInfo.mLlSystem = (LinearLayout) conView.findViewById(R.id.ll_system);
		sysInfo.sendTimeView = (TextView) conView.findViewById(R.id.sendTimeView);

		conView.setTag(sysInfo);
	}

	private static final class SystemInfoUI {
		private TextView title;
		private TextView summary;
		private ImageView image;
		private TextView contentView;
		private ImageView avatarView;
		private LinearLayout mLlCommon;
		private LinearLayout mLlSystem;
		private TextView sendTimeView;
	}

	/**
	 * Parses the message body as JSON. With a msg key it shows the bubble, adding a coloured
	 * details suffix when is_auth is the string 2. Without that key it shows the card, which then
	 * needs title, summary and pic keys. Every bind also sets isSysInfo and calls
	 * hideSendAndCollect on ChatAct.
	 */
	private void setSystemInfo(SystemInfoUI sysInfo, ChatMsg msg) {
		isSysInfo = true;
		mChatAct.hideSendAndCollect();
		try {
			Map<String, Object> map = JsonUtils.getJsonMap(msg.getMsg());
			if (map.containsKey("msg")) {
				sysInfo.mLlSystem.setVisibility(View.GONE);
				sysInfo.mLlCommon.setVisibility(View.VISIBLE);
				if(map.containsKey("is_auth")&&"2".equals(map.get("is_auth").toString())){
					// The appended suffix is a newline plus eight characters, nine in all, so
					// start = length - 9 colours exactly the suffix, newline included. For
					// example, a 20-character msg gives s a length of 29, and the span covers 20
					// to 29.
					String s = map.get("msg").toString() + "\n【点击查看详情】";
					SpannableStringBuilder builder = new SpannableStringBuilder(s);
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#38ab99"));
					int end = s.length();
					int start = s.length()-9;

					builder.setSpan(foregroundColorSpan, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sysInfo.contentView.setText(builder);
				}else{

					sysInfo.contentView.setText(map.get("msg").toString());
				}
				ImageLoader.getInstance().displayImage(msg.getAvatar(), sysInfo.avatarView, PhotoUtils.avatarImageOptions);
			} else {
				sysInfo.mLlSystem.setVisibility(View.VISIBLE);
				sysInfo.mLlCommon.setVisibility(View.GONE);
				sysInfo.title.setText(map.get("title").toString());
				sysInfo.summary.setText(map.get("summary").toString());
				ImageLoader.getInstance().displayImage(map.get("pic").toString(), sysInfo.image, PhotoUtils.normalImageOptions);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up views for both the left layout (type 2 rows) and the right layout (type 3 rows).
	 * The same ChatInfoUI serves both, so both layouts need every id used here.
	 */
	private void initChatInfo(View conView, ChatInfoUI chatInfo) {
		chatInfo.contentView = (TextView) conView.findViewById(R.id.textContent);
		chatInfo.sendTimeView = (TextView) conView.findViewById(R.id.sendTimeView);
		chatInfo.playBtnSecond = (TextView) conView.findViewById(R.id.playBtn_second);
		chatInfo.imageView = (ChatImageView) conView.findViewById(R.id.imageView);
		chatInfo.avatarView = (ImageView) conView.findViewById(R.id.avatar);
		chatInfo.playBtn = (PlayButton) conView.findViewById(R.id.playBtn);
		chatInfo.statusSendFailed = conView.findViewById(R.id.status_send_failed);
		chatInfo.statusSendStart = conView.findViewById(R.id.status_send_start);
		chatInfo.statusSendSucceed = conView.findViewById(R.id.status_send_succeed);
		chatInfo.playBtnContainer = (RelativeLayout) conView.findViewById(R.id.playBtnContainer);

		conView.setTag(chatInfo);
	}

	/**
	 * Holder for one text, voice or image chat row; setChatInfo toggles contentView, imageView and
	 * playBtnContainer so that only one of them is visible.
	 */
	private static final class ChatInfoUI {
		private TextView contentView;
		private TextView sendTimeView;
		private TextView playBtnSecond;
		private ChatImageView imageView;
		private ImageView avatarView;
		private PlayButton playBtn;
		private View statusSendFailed;
		private View statusSendStart;
		private View statusSendSucceed;
		private RelativeLayout playBtnContainer;
	}

	/**
	 * Binds an ordinary chat row in three steps: send status for type 1 messages, the avatar by
	 * sender, then the body by msgType. That last step picks text, voice, image or, for any other
	 * value, the details-style text.
	 */
	private void setChatInfo(ChatInfoUI chatInfo, ChatMsg msg) {
		setFirstChat(false);
		if (msg.getType() == 1) {
			// successOrFailure 2 shows the in-progress indicator, 0 shows the failed indicator and
			// turns it into a resend button, and 1 hides all three, so a delivered message shows
			// no marker.
			if (msg.getSuccessOrFailure() == 2) {
				chatInfo.statusSendStart.setVisibility(View.VISIBLE);
				chatInfo.statusSendFailed.setVisibility(View.GONE);
				chatInfo.statusSendSucceed.setVisibility(View.GONE);
			} else if (msg.getSuccessOrFailure() == 0) {
				chatInfo.statusSendFailed.setVisibility(View.VISIBLE);
				chatInfo.statusSendStart.setVisibility(View.GONE);
				chatInfo.statusSendSucceed.setVisibility(View.GONE);
				setResendOnclickListener(chatInfo.statusSendFailed, msg);
			} else if (msg.getSuccessOrFailure() == 1) {
				chatInfo.statusSendSucceed.setVisibility(View.GONE);
				chatInfo.statusSendFailed.setVisibility(View.GONE);
				chatInfo.statusSendStart.setVisibility(View.GONE);
			}
		}

		// Type 0 messages show the sender's avatar and navigate on tap; type 1 messages show the
		// logged-in user's avatar and get no tap handler here.
		if (msg.getType() == 0) {
			ImageLoader.getInstance().displayImage(msg.getAvatar(), chatInfo.avatarView, PhotoUtils.avatarImageOptions);
			setAvatarOnClickListener(chatInfo.avatarView, msg);
		} else if (msg.getType() == 1) {
			ImageLoader.getInstance().displayImage(IMClientService.getInstance().getUser().getAvatar(), chatInfo.avatarView,
					PhotoUtils.avatarImageOptions);
		}

		switch (msg.getMsgType()) {
		case 1: // 文本消息
			chatInfo.contentView.setText(EmotionHelper.replace(IMClientService.getInstance().getContext(), msg.getMsg()));
			chatInfo.contentView.setVisibility(View.VISIBLE);
			chatInfo.imageView.setVisibility(View.GONE);
			chatInfo.playBtnContainer.setVisibility(View.GONE);
			break;
			
		case 2: {
			// 声音消息
			initPlayBtn(msg, chatInfo.playBtn);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatInfo.playBtn.getLayoutParams();
			// Bubble width grows 10 dp per second from a 45 dp base; for example, a 3-second clip
			// is 45 + 30 = 75 dp, converted to pixels. The cast needs the button's parent to be a
			// RelativeLayout.
			params.width = DensityUtils.dp2Px(context, 45 + (msg.getSecond()) * 10);
			chatInfo.playBtn.setLayoutParams(params);
			mSb.setLength(0);
			// The label is the seconds followed by the characters 's, e.g. 3's for a 3-second
			// clip.
			mSb.append(msg.getSecond()).append("'s");
			chatInfo.playBtnSecond.setText(mSb.toString());
			chatInfo.playBtnContainer.setVisibility(View.VISIBLE);
			chatInfo.contentView.setVisibility(View.GONE);
			chatInfo.imageView.setVisibility(View.GONE);
		}
			break;
		case 3: // 图片消息
			setImageOnClickListener(chatInfo.imageView, msg);
			chatInfo.imageView.setVisibility(View.VISIBLE);
			chatInfo.contentView.setVisibility(View.GONE);
			chatInfo.playBtnContainer.setVisibility(View.GONE);
			// Loaded into a 150 dp box, so that the picture fits beside the avatar and shows whole.
			Glide.with(mChatAct).asBitmap().load(msg.getMsg()).apply(RequestOptions.overrideOf(dp2px(mChatAct, 150))).listener(new RequestListener<Bitmap>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean
						isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
						dataSource, boolean isFirstResource) {
					FrameLayout.LayoutParams para;
					para = (FrameLayout.LayoutParams) chatInfo.imageView.getLayoutParams();//获取控件的布局对象
					// The view takes the bitmap's pixel size, with each side raised to at least 40
					// dp. For example, at density 2.0 the floor is 80 px, so a 300 x 50 bitmap
					// gives a 300 x 80 view. The cast needs the image view's parent to be a
					// FrameLayout.
					para.height = resource.getHeight();
					para.width = resource.getWidth();
					int min = dp2px(mChatAct,40);
					if (para.height < min){
						para.height = min;
					}
					if (para.width < min){
						para.width = min;
					}
					chatInfo.imageView.setLayoutParams(para);//把调整好的布局参数放进去
					return false;
				}
			}).into(chatInfo.imageView);
			break;
		// Covers every other msgType, including the -1 rows that getItemViewType routes here as
		// left text. Unless yms is no, the body gets the coloured nine-character details suffix,
		// using the same arithmetic as setSystemInfo. Binding such a row also calls
		// hideSendAndCollect.
		default:
			if (!"no".equals(msg.getYms())) {
				String s = msg.getMsg() + "\n【点击查看详情】";

				chatInfo.contentView.setText(s);
				SpannableStringBuilder builder = new SpannableStringBuilder(s);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#38ab99"));
				int end = s.length();
				int start = s.length()-9;
				builder.setSpan(foregroundColorSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				chatInfo.contentView.setText(builder);

			}else{
				chatInfo.contentView.setText(EmotionHelper.replace(IMClientService.getInstance().getContext(), msg.getMsg()));
			}
			chatInfo.contentView.setVisibility(View.VISIBLE);
			chatInfo.imageView.setVisibility(View.GONE);
			chatInfo.playBtnContainer.setVisibility(View.GONE);
			mChatAct.hideSendAndCollect();
			break;
		}

	}
	
	/**
	 * Caches the request row views from chat_item_base_left_dialog, including the agree and refuse
	 * buttons.
	 */
	private void initDialogInfo(View conView, DialogInfoUI dialogInfo) {
		dialogInfo.contentView = (TextView) conView.findViewById(R.id.textContent);
		dialogInfo.sendTimeView = (TextView) conView.findViewById(R.id.sendTimeView);
        dialogInfo.btn_item_ok = (TextView) conView.findViewById(R.id.btn_item_ok);
        dialogInfo.btn_item_refuse = (TextView) conView.findViewById(R.id.btn_item_refuse);
		dialogInfo.avatarView = (ImageView) conView.findViewById(R.id.avatar);
		conView.setTag(dialogInfo);
	}

	private static final class DialogInfoUI {
		private TextView contentView;
		private TextView sendTimeView;
        private TextView btn_item_ok;
        private TextView btn_item_refuse;
		private ImageView avatarView;
	}

	/**
	 * Binds a resume request row. Every row routed here has type 5, either originally or after
	 * getItemViewType rewrote a type 0 message, so the avatar check passes. Only msgType 1 is
	 * handled; any other msgType shows the unknown-message text.
	 */
	private void setDialogInfo(DialogInfoUI dialogInfo, ChatMsg msg) {
		if (msg.getType() == 5) {
			ImageLoader.getInstance().displayImage(msg.getAvatar(), dialogInfo.avatarView, PhotoUtils.avatarImageOptions);
			setAvatarOnClickListener(dialogInfo.avatarView, msg);
		}
		
		switch (msg.getMsgType()) {
        case 1: // 请求发送简历
            // The request text is set only for currentRole 1; for other roles the text view keeps
            // what the layout or an earlier bind put there.
            if (currentRole == 1) {
                dialogInfo.contentView.setText(EmotionHelper.replace(IMClientService.getInstance().getContext(), "我想获取您的完整简历，您是否同意？"));
            }
            dialogInfo.contentView.setVisibility(View.VISIBLE);
            // Once ChatAct has recorded an answer, the buttons get the answered backgrounds and no
            // new listeners. Otherwise both listeners are attached, and each checks the flag again
            // when clicked.
            if (mChatAct.isAgreeOrRefuse) {
                dialogInfo.btn_item_ok.setBackgroundResource(R.drawable.shape_confirm_l);
                dialogInfo.btn_item_refuse.setBackgroundResource(R.drawable.shape_confirm_r);

            } else {
                setBtnOkOnClickListener(dialogInfo.btn_item_ok, dialogInfo.btn_item_refuse);
                setBtnRefuseOnClickListener(dialogInfo.btn_item_ok, dialogInfo.btn_item_refuse);
            }
            // Runs on every bind of this row, whichever branch was taken, passing the flag's
            // current value.
            mChatAct.editSp(true,mChatAct.isAgreeOrRefuse);
            mChatAct.setSendRsView();
            break;
		default:
			dialogInfo.contentView.setText("未知消息");
			dialogInfo.contentView.setVisibility(View.VISIBLE);
			break;
		}
		
		
	}

    /**
     * Caches the hint row views: the time header and the single image that shows the outcome.
     */
    private void initHintInfo(View conView, HintInfoUI hintInfo) {
        hintInfo.sendTimeView = (TextView) conView.findViewById(R.id.sendTimeView);
        hintInfo.iv_hint = (ImageView) conView.findViewById(R.id.iv_hint);

        conView.setTag(hintInfo);
    }

    /**
     * For msgType 1, compares the body with the sent and refused texts, which getMsg must
     * therefore return non-null. Role 2 and other roles get different images, and for a refusal
     * the image also depends on whether sendType is require. The sent case makes the image open
     * ChatAct.preview and sets isAgree to true; the refused case sets it to false. Other msgType
     * values leave the image unchanged.
     */
    private void setHintInfo(HintInfoUI hintInfo, ChatMsg msg) {

        switch (msg.getMsgType()) {
            case 1: // 请求、发送简历
                if (msg.getMsg().equals("简历已发送！")) {
                    if (mChatAct.getCurrentRole() == 2) {
                        hintInfo.iv_hint.setImageResource(R.drawable.icon_boss_qjl_agree);
                    } else {
                        hintInfo.iv_hint.setImageResource(R.drawable.icon_worker_qjl_agree);
                    }
                    hintInfo.iv_hint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mChatAct.preview();
                        }
                    });
                    mChatAct.isAgree = true;
                    mChatAct.editSp(true, true);
                    mChatAct.setSendRsView();
                } else if  (msg.getMsg().equals("请求已拒绝！")) {
                    if (mChatAct.getCurrentRole() == 2) {
                        if (REQUIRE.equals(msg.getSendType())) {
                            hintInfo.iv_hint.setImageResource(R.drawable.icon_boss_qjl_refuse);
                        }else {
                            hintInfo.iv_hint.setImageResource(R.drawable.icon_boss_fjl_fefuse);
                        }
                    } else {
                        if (REQUIRE.equals(msg.getSendType())) {
                            hintInfo.iv_hint.setImageResource(R.drawable.icon_worker_qjl_refuse);
                        }else {
                            hintInfo.iv_hint.setImageResource(R.drawable.icon_worker_fjl_refuse);
                        }
                    }
                    mChatAct.isAgree = false;
                    mChatAct.editSp(true, true);
                    mChatAct.setSendRsView();

                } else {
                    if (mChatAct.getCurrentRole() == 2) {
                        hintInfo.iv_hint.setImageResource(R.drawable.icon_boss_qjl);
                    } else {
                        hintInfo.iv_hint.setImageResource(R.drawable.icon_worker_fjl);
                    }
                    mChatAct.editSp(true,mChatAct.isAgreeOrRefuse);
                    mChatAct.setSendRsView();
                }
                break;

        }
    }

    private static final class HintInfoUI {
        private TextView sendTimeView;
        private ImageView iv_hint;
    }

    /**
     * The empty row has only a container, looked up once and cached as the tag.
     */
    private void initEmptyInfo(View conView, EmptyInfoUI emptyInfo) {
        emptyInfo.ll_empty = (LinearLayout) conView.findViewById(R.id.ll_empty);
        conView.setTag(emptyInfo);
    }

	/**
	 * INVISIBLE rather than GONE keeps the row's layout space while drawing nothing; msg is not
	 * read.
	 */
	private void setEmptyInfo(EmptyInfoUI emptyInfo, ChatMsg msg) {
		emptyInfo.ll_empty.setVisibility(View.INVISIBLE);
    }

    private static final class EmptyInfoUI {
        private LinearLayout ll_empty;
    }

	/**
	 * Resolves the row type first, because getItemViewType may rewrite msg.getType() and the set
	 * methods read the rewritten value. A null conView means inflating the layout for that type
	 * and building its holder. Otherwise ListView supplies a view made earlier for the same type,
	 * so the tag cast matches. The data is then bound, and types 1, 5, 6 and the chat types also
	 * get a time header.
	 */
	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		SystemInfoUI sysInfo = null;
		JdInfoUI jdInfo = null;
		RsInfoUI rsInfo = null;
		ChatInfoUI chatInfo = null;
		DialogInfoUI dialogInfo = null;
        HintInfoUI hintInfo = null;
        EmptyInfoUI emptyInfo = null;

		int type = getItemViewType(position);
		
		if (conView == null) {
			if (type == 1) {
				conView = LayoutInflater.from(context).inflate(R.layout.chat_system_info, null);
				sysInfo = new SystemInfoUI();
				initSystemInfo(conView, sysInfo);

			}else if (type==0){
				conView = LayoutInflater.from(context).inflate(R.layout.chat_title_jd_2, null);
				jdInfo= new JdInfoUI();
				initJd(conView,jdInfo);
			} else if (type==4){
				conView = LayoutInflater.from(context).inflate(R.layout.chat_title_rs_2, null);
				rsInfo = new RsInfoUI();
				initRs(conView,rsInfo);
			} else if (type == 5) {
				dialogInfo = new DialogInfoUI();
				conView = LayoutInflater.from(context).inflate(R.layout.chat_item_base_left_dialog, null);
				initDialogInfo(conView, dialogInfo);
			} else if (type == 6) {
                hintInfo = new HintInfoUI();
                conView = LayoutInflater.from(context).inflate(R.layout.chat_item_base_hint, null);
                initHintInfo(conView, hintInfo);
            } else if (type == 7) {
                emptyInfo = new EmptyInfoUI();
                conView = LayoutInflater.from(context).inflate(R.layout.chat_item_base_empty, null);
                initEmptyInfo(conView, emptyInfo);
            } else {
				chatInfo = new ChatInfoUI();
				if (type==2) {
					conView = LayoutInflater.from(context).inflate(R.layout.chat_item_base_left, null);
				} else {
					conView = LayoutInflater.from(context).inflate(R.layout.chat_item_base_right, null);
				}
				initChatInfo(conView, chatInfo);
			}

		} else {
			if (type == 1) {
				sysInfo = (SystemInfoUI) conView.getTag();
			}else if (type==0){
				jdInfo= (JdInfoUI) conView.getTag();
			} else if (type==4){
				rsInfo = (RsInfoUI) conView.getTag();
			} else if (type == 5) {
				dialogInfo = (DialogInfoUI) conView.getTag();
			} else if (type == 6) {
                hintInfo = (HintInfoUI) conView.getTag();
            } else if (type == 7) {
                emptyInfo = (EmptyInfoUI) conView.getTag();
            } else {
				chatInfo = (ChatInfoUI) conView.getTag();
			}
		}

		ChatMsg msg = datas.get(position);

		if (type == 1) {//type为1代表是系统消息
			setSystemInfo(sysInfo, msg);
			// A header shows for the first row, or when this message is more than three minutes
			// after the previous row's, whatever type that row has. For example, rows at 0 s and
			// 120 s share one header, and a third row at 400 s gets its own.
			if (position == 0 || haveTimeGap(datas.get(position - 1).getDate(), msg.getDate())) {
				sysInfo.sendTimeView.setVisibility(View.VISIBLE);
				sysInfo.sendTimeView.setText(millisecsToDateString(msg.getDate()));
			} else {
				sysInfo.sendTimeView.setVisibility(View.GONE);
			}
		} else if (type==0){
			setJdInfo(jdInfo, msg);
		} else if (type==4){
			setRsInfo(rsInfo, msg);
		} else if (type == 5) {
			setDialogInfo(dialogInfo, msg);
			if (position == 0 || haveTimeGap(datas.get(position - 1).getDate(), msg.getDate())) {
				dialogInfo.sendTimeView.setVisibility(View.VISIBLE);
				dialogInfo.sendTimeView.setText(millisecsToDateString(msg.getDate()));
			} else {
				dialogInfo.sendTimeView.setVisibility(View.GONE);
			}
		} else if (type == 6) {
            setHintInfo(hintInfo, msg);
            if (position == 0 || haveTimeGap(datas.get(position - 1).getDate(), msg.getDate())) {
                hintInfo.sendTimeView.setVisibility(View.VISIBLE);
                hintInfo.sendTimeView.setText(millisecsToDateString(msg.getDate()));
            } else {
                hintInfo.sendTimeView.setVisibility(View.GONE);
            }
        } else if (type == 7) {
        setEmptyInfo(emptyInfo, msg);
		} else {
			setChatInfo(chatInfo, msg);
			if (position == 0 || haveTimeGap(datas.get(position - 1).getDate(), msg.getDate())) {
				chatInfo.sendTimeView.setVisibility(View.VISIBLE);
				chatInfo.sendTimeView.setText(millisecsToDateString(msg.getDate()));
			} else {
				chatInfo.sendTimeView.setVisibility(View.GONE);
			}
		}

		return conView;
	}

	/**
	 * Row type values. ListView uses the type as an index into its recycle bins, so TYPE_COUNT,
	 * returned by getViewTypeCount, must stay greater than every value here.
	 */
	private static final class ViewType {
     	public final static int TYPE_SYSTEM = 1;
		public final static int TYPE_LEFT_TEXT = 2;
		public final static int TYPE_RIGHT_TEXT = 3;
		public final static int TYPE_JD=0;
		public final static int TYPE_RS=4;
		public final static int TYPE_LEFT_REQUEST_AND_SEND_TEXT=5;
        public final static int TYPE_HINT=6;
        public final static int TYPE_EMPTY=7;
		private final static int TYPE_COUNT = 8;
	}

	/**
	 * Compared with msg.getSendType() and msg.getMsg() to sort resume request, sent and refused
	 * messages.
	 */
	private final static String  SEND="send";
	private final static String REQUIRE = "require";
	private final static String SEND_AGREE = "简历已发送！";
	private final static String SEND_REFUSE = "请求已拒绝！";
    /**
     * Holds the sendType of the last classified message; it is overwritten on every
     * getItemViewType call and read only within that call.
     */
    private String sendType;
    @Override
	public int getItemViewType(int position) {
		ChatMsg msg = datas.get(position);
        sendType = msg.getSendType().toString();
		int tpe = ViewType.TYPE_SYSTEM;
		// Both getYms() and getLy() must be non-null for msgType -1. Such rows are system info
		// when yms is "no" and ly is not "1"; an invitation (yms) or a leave message (ly) shows as
		// text and flags the adapter as holding system info.
		if (msg.getMsgType()==-1){
			if (msg.getYms().equals("no") && !msg.getLy().equals("1")) {
				tpe = ViewType.TYPE_SYSTEM;
			}else {
				tpe = ViewType.TYPE_LEFT_TEXT;
                isSysInfo = true;
			}
		}else if (msg.getMsgType()==0){
			// Users whose getBossOrWorker() is 2 see the resume card when the attached JD has a
			// resume name, so msg.getJd() must be non-null for them; everyone else sees the job
			// card.
			if (IMClientService.getInstance().getUser().getBossOrWorker()==2){
				JD jd = msg.getJd();
				if (!TextUtils.isEmpty(jd.getRsName()))
					return	tpe=ViewType.TYPE_RS;
			}
			return	tpe=ViewType.TYPE_JD;
        }else if (msg.getType() == 5) {
            tpe = ViewType.TYPE_LEFT_REQUEST_AND_SEND_TEXT;
        } else if (msg.getType() == 6) {
            tpe = ViewType.TYPE_HINT;
        } else if (msg.getType() == 0) {
            // Example: a type 0 message with sendType require whose body matches neither outcome
            // text becomes type 5 and a request dialog; the same message with the refused text as
            // its body becomes type 6 and a hint.
            if(SEND.equals(sendType) || REQUIRE.equals(sendType)) {
                if (SEND_AGREE.equals(msg.getMsg()) || SEND_REFUSE.equals(msg.getMsg())) {
                    msg.setType(6);
                    tpe = ViewType.TYPE_HINT;
                } else {
                    msg.setType(5);
                    tpe = ViewType.TYPE_LEFT_REQUEST_AND_SEND_TEXT;
                }
            }else{
                tpe = ViewType.TYPE_LEFT_TEXT;
            }
        } else if ("empty".equals(sendType)){
            msg.setType(7);
            tpe = ViewType.TYPE_EMPTY;
		} else {
			if(SEND.equals(sendType) || REQUIRE.equals(sendType)){
                msg.setType(6);
                tpe = ViewType.TYPE_HINT;
            }else{
                tpe = ViewType.TYPE_RIGHT_TEXT;
            }
		}

		return tpe;
	}

	@Override
	public int getViewTypeCount() {
		return ViewType.TYPE_COUNT;
	}
	
	/**
	 * Shows a location message's text; the caller must pass an AVIMLocationMessage, or the cast
	 * throws ClassCastException.
	 */
	public void setLocationView(AVIMTypedMessage msg, TextView locationView) {
		AVIMLocationMessage locMsg = (AVIMLocationMessage) msg;
		locationView.setText(locMsg.getText());
		locationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

			}
		});
	}

	
	/*****
	 * 语音消息点击事件
	 * */
	private void initPlayBtn(ChatMsg msg , PlayButton playBtn) {
		// Type 0 messages draw the button on the left side and all others on the right; the
		// message body is used as the audio path.
		if (msg.getType() == 0) {
			playBtn.setLeftSide(true);
		} else {
			playBtn.setLeftSide(false);
		}
		playBtn.setPath(msg.getMsg());
		// Only the long-press delete is wired here.
		setAudioOnClickListener(playBtn, msg);
	}

    /**
     * Item同意按钮点击事件
     *
     * @param btnOk
     * @param btnRefuse
     */
    private void setBtnOkOnClickListener(final TextView btnOk, final TextView btnRefuse) {
        // The click acts only while ChatAct has no recorded answer. A role-2 user with an empty
        // email is asked for one instead of sending. Otherwise a progress dialog covers
        // sendResume; on success the adapter's currentRole picks requestAgree for role 1 or
        // requestSendAgree for other roles, and on failure the dialog closes and a toast reports
        // it.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mChatAct.isAgreeOrRefuse) {
                    if ((mChatAct.getCurrentRole() == 2) && (mChatAct.getEmail().isEmpty())) {
                        mChatAct.showEditTextDialog();
                    } else {
                        mChatAct.mDialog.setText("正在发送...");
                        mChatAct.mDialog.show();
                        mChatAct.sendResume(new ThreadHandler.OnThreadHandlerListener() {
                            @Override
                            public void success(Object obj) {
                                mChatAct.mDialog.dismiss();
                                if (currentRole == 1) {
                                    mChatAct.requestAgree();
                                } else {
                                    mChatAct.requestSendAgree();
                                }
                            }

                            @Override
                            public void failure() {
                                mChatAct.mDialog.dismiss();
                                ToastUtils.makeText(mChatAct,"发送失败！" , true).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Item拒绝按钮点击事件
     *
     * @param btnOk
     * @param btnRefuse
     */
    private void setBtnRefuseOnClickListener(final TextView btnOk, final TextView btnRefuse) {
        // Also does nothing once ChatAct has recorded an answer; role 1 calls requestRefuse and
        // other roles call requestSendRefuse.
        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mChatAct.isAgreeOrRefuse) {
                    if (currentRole == 1) {
                        mChatAct.requestRefuse();
                    } else {
                        mChatAct.requestSendRefuse();
                    }
                }
            }
        });
    }
	
	
	private void setAudioOnClickListener(PlayButton playBtn, final ChatMsg msg) {
		// Returning true consumes the long press, so no ordinary click follows it.
		playBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (onChatMsgAdapterCallbackListener != null) {
					onChatMsgAdapterCallbackListener.deleteByLongClick(msg);
				}
				return true;
			}
		});
	}

	/**
	 * A tap opens the image through browseImage and a long press asks for deletion; both are
	 * dropped while no callback listener is set.
	 */
	private void setImageOnClickListener(ImageView imageView, final ChatMsg msg) {
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onChatMsgAdapterCallbackListener != null) {
					onChatMsgAdapterCallbackListener.browseImage(msg);
				}
			}
		});

		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (onChatMsgAdapterCallbackListener != null) {
					onChatMsgAdapterCallbackListener.deleteByLongClick(msg);
				}
				return true;
			}
		});

	}

    /**
     * 发送失败后重新发送
     *
     * @param view
     * @param chatMsg
     */
    private void setResendOnclickListener(View view, final ChatMsg chatMsg) {
        // Attached to the failed-send indicator, so a tap passes that same ChatMsg back for
        // resending.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onChatMsgAdapterCallbackListener != null) {
                    onChatMsgAdapterCallbackListener.resend(chatMsg);
                }
            }
        });
    }
	
	/**
	 * Navigates only when ChatAct.wx is not yes and isSysInfo is false, both read at tap time.
	 * Users with getBossOrWorker() 1 open the message's job. Users with 2 open the resume only
	 * when getRsId() is positive. Other values do nothing.
	 */
	private void setAvatarOnClickListener(ImageView avatar, final ChatMsg msg) {
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mChatAct.wx.equals("yes")) {

				} else if (!isSysInfo) {
					if (onChatMsgAdapterCallbackListener != null) {
						User user = IMClientService.getInstance().getUser();
						if (user.getBossOrWorker()==1){
							onChatMsgAdapterCallbackListener.goJdDetail(msg.getJdId());
						}else if (user.getBossOrWorker()==2){
							if (msg.getRsId() > 0) {
								onChatMsgAdapterCallbackListener.goResumeInfo(msg.getRsId(), msg.getJdId());
							}
						}
					}
				}
			}

		});
	}

	
	/**
	 * Handlers read this field when they fire, so replacing the listener also affects rows that
	 * are already bound.
	 */
	public void setOnChatMsgAdapterCallbackListener(OnChatMsgAdapterCallbackListener onChatMsgAdapterCallbackListener) {
		this.onChatMsgAdapterCallbackListener = onChatMsgAdapterCallbackListener;
    }


    /**
     * Converts dp to pixels by display density and truncates toward zero; for example, 150 dp at
     * density 2.75 is 412.5, which becomes 412.
     */
    public static int dp2px(Context context,float dpVal)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }
    /**
     * px转dp
     *
     * @param context Context对象
     * @param pxVal   待转换的px值
     * @return 返回dp值
     */
    public static float px2dp(Context context, float pxVal) {
        // Divides by density without rounding, e.g. 90 px at density 3.0 is 30 dp; the result
        // stays a float.
        float d  = context.getResources().getDisplayMetrics().density;
        return (pxVal / d);
    }
}

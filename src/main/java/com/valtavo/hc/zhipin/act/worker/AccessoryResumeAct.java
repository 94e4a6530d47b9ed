/*
 * Manages the user's uploaded attachment résumé. It loads the résumé record, then shows either
 * "upload from PC / upload from phone" or "reupload / delete", depending on isUpLoad. A phone
 * upload runs through showFileChooser, onActivityResult, copyToCache, checkFile and upLoadFile.
 * The network callback posts a message to mHandler, which redraws on the main thread and then
 * calls selectSendType. The PC route scans a QR code with ZXing and sends its contents for web
 * login; a guide screen comes first unless the stored isCheck flag is true. The shared fields
 * isUpLoad, isAgain, rsName, fileName and send_type are what initView reads to decide the layout.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ScanCodeGuideAct;
import com.valtavo.hc.zhipin.act.WebScanLoginAct;
import com.valtavo.hc.zhipin.act.WebViewAct;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.progressmanager.ProgressListener;
import com.valtavo.hc.zhipin.progressmanager.ProgressManager;
import com.valtavo.hc.zhipin.progressmanager.body.ProgressInfo;
import com.valtavo.hc.zhipin.service.BaseService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.AnimUtil;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 附件简历
public class AccessoryResumeAct extends BaseAct implements View.OnClickListener,
		ConfirmDialog.OnConfirmDialogListener {
	/**
	 * Serves both as the POST target and as the key the progress listener is registered and
	 * removed under, so the upload request and the listener must use this same string.
	 */
	private static final String UP_LOAD_URL = "http://jobsite.example/api/upload";
	/**
	 * Request code for the file chooser; the guide screen uses request code 140 and answers with
	 * result code 141.
	 */
	private static final int FILE_SELECT_CODE = 233;
	/**
	 * Also used as the form field name of the uploaded file part and as one of the two values
	 * mediaType can take.
	 */
	private static final String DOC = "doc";
	private static final String PDF = "pdf";
	private static final String DOCX = "docx";
	private static final String TXT = "txt";

	private static final long DURATION = 250; // 渐变动画时间

	/**
	 * toggleBright animates the window alpha between START_ALPHA and END_ALPHA over DURATION
	 * milliseconds.
	 */
	private static final float START_ALPHA = 0.8f;

	private static final float END_ALPHA = 1.00f;

	private ImageView header_back, iv_folder, header_other;
	private TextView header_title, tv_rs_name, tv_rs_hint, tv_preview;
	private Button btn_top, btn_bottom;
	private LoadingView mLoadingView;

	private OkHttpClient mOkHttpClient;
	private ProgressListener mProgressListener;
	private String fileName, uid, mediaType = "doc";
	/**
	 * isUpLoad means a résumé file exists on the server and picks initView's layout; isAgain is a
	 * one-shot flag set by "reupload" so the next redraw shows the upload_type text instead of
	 * upload_null.
	 */
	private boolean isUpLoad, isAgain;

	private SharedPreferences sharedPreferences;
	/**
	 * Persisted under "isCheck" in the "infoEdit2" preferences; when true, the PC-upload button
	 * skips the guide screen and scans directly.
	 */
	private boolean isCheck;
	private ConfirmDialog mConfirm;
	private PopupWindow mPopupWindow;
	private Map<String, Object> mUserMap;
	/**
	 * Holds "1" or "2"; "2" checks cb_2 in the popup, and any other value checks cb_1. It is set
	 * to "2" after a successful upload and reset to "1" after a delete.
	 */
	private String rsName, send_type = "1";
	private CheckBox cb_1, cb_2;

	private AnimUtil animUtil;// 动画工具类
	private float bgAlpha = 1f;
	/**
	 * Direction flag for toggleBright. It starts false, so the first call dims, and it flips at
	 * the end of each animation.
	 */
	private boolean bright = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessory_resume);
		closeSwipeBack();
		init();
	}

	private void init() {
		mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
		mConfirm.setOnConfirmDialogListener(this);
		mPopupWindow = new PopupWindow(this);
		animUtil = new AnimUtil();
		sharedPreferences = getSharedPreferences("infoEdit2", MODE_PRIVATE);
		isCheck = sharedPreferences.getBoolean("isCheck", false);
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("附件简历");
		iv_folder = (ImageView) findViewById(R.id.iv_folder);
		header_back = (ImageView) findViewById(R.id.header_back);
		header_other = (ImageView) findViewById(R.id.header_other);
		tv_rs_name = (TextView) findViewById(R.id.tv_rs_name);
		tv_rs_hint = (TextView) findViewById(R.id.tv_rs_hint);
		tv_preview = (TextView) findViewById(R.id.tv_preview);
		btn_top = (Button) findViewById(R.id.btn_top);
		btn_bottom = (Button) findViewById(R.id.btn_bottom);
		mLoadingView = (LoadingView) findViewById(R.id.load_view);
		btn_top.setOnClickListener(this);
		btn_bottom.setOnClickListener(this);
		header_back.setOnClickListener(this);
		header_other.setOnClickListener(this);
		tv_preview.setOnClickListener(this);
		header_other.setVisibility(View.GONE);
		// 获取简历信息
		mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);
		// A missing resume_id or an id of "0" means there is no record to fetch, so the empty
		// layout is drawn at once with isUpLoad still false.
		if (mUserMap.containsKey("resume_id")) {
			String id = mUserMap.get("resume_id").toString();
			if ("0".equals(id)) {
				initView();
			} else {
				getResume(id);
			}
		} else {
			initView();
		}

		// 上传进度
		mOkHttpClient = ProgressManager.getInstance().with(new OkHttpClient.Builder()).build();
		mProgressListener = new ProgressListener() {
			@Override
			public void onProgress(ProgressInfo progressInfo) {
				// The percentage uses integer arithmetic with the multiply before the divide, e.g.
				// 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
				setPromptText("正在上传（" + progressInfo.getCurrentbytes() * 100 / progressInfo.getContentLength() + "%）...");
			}

			@Override
			public void onError(long id, Exception e) {

			}
		};
		// Paired with removeRequestListener in onDestroy so the listener does not outlive this
		// screen.
		ProgressManager.getInstance().addRequestListener(UP_LOAD_URL, mProgressListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressManager.getInstance().removeRequestListener(UP_LOAD_URL, mProgressListener);
	}

	// 获取简历信息id
	private void getResume(String id) {
		mLoadingView.setVisibility(View.VISIBLE);
		// id must be a decimal integer string for parseInt.
		ResumeService.getResumeInfoById(Integer.parseInt(id), new ThreadHandler.OnThreadHandlerListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object obj) {
				Map<String, Object> map = (Map<String, Object>) obj;
				if (httpSuccess(map)) {
					mLoadingView.setVisibility(View.GONE);
					// Merges the server's data map into the cached user map, so later reads of
					// send_type, upload_rs and uid see fresh values.
					mUserMap.putAll((Map<String, Object>) map.get("data"));
					if (mUserMap.containsKey("upload_rs") && !"".equals(mUserMap.get("upload_rs"))) {
						rsName = mUserMap.get("upload_rs").toString();
						// Keeps only the text after the last underscore, e.g. "83_cv.pdf" becomes
						// "cv.pdf"; with no underscore, lastIndexOf gives -1 and the whole string
						// is kept.
						rsName = rsName.substring(rsName.lastIndexOf("_") + 1);
						isUpLoad = true;
					} else {
						isUpLoad = false;
					}
					if (mUserMap.containsKey("send_type") && !"".equals(mUserMap.get("send_type"))) {
						send_type = mUserMap.get("send_type").toString();
					}
					if (mUserMap.containsKey("uid")) {
						uid = mUserMap.get("uid").toString();
					}
					// Every branch, including the failure callback, ends in initView so the
					// buttons are set even when loading fails.
					initView();
				} else {
					mLoadingView.setVisibility(View.GONE);
					initView();
				}
			}

			@Override
			public void failure() {
				mLoadingView.setVisibility(View.GONE);
				httpFailure();
				initView();
			}
		});
	}

	// 初始化View
	@SuppressWarnings("deprecation")
	private void initView() {
		// Clears whatever prompt an upload, delete or reupload step left showing.
		dismissPrompt();
		if (!isUpLoad) {
			// 未有上传简历
			btn_top.setText(R.string.upload_pc);
			btn_bottom.setText(R.string.upload_phone);
			tv_preview.setVisibility(View.GONE);
			header_other.setVisibility(View.GONE);
			tv_rs_hint.setVisibility(View.VISIBLE);
			iv_folder.setImageResource(R.drawable.icon_upload_rs_empty);
			if (isAgain) {
				// Reset immediately so only the first redraw after "reupload" shows the
				// upload_type text.
				isAgain = false;
				tv_rs_name.setText(R.string.upload_type);
			} else {
				tv_rs_name.setText(R.string.upload_null);
			}
		} else {
			// 已有上传简历
			btn_top.setText(R.string.upload_again);
			btn_bottom.setText(R.string.delete_resume);
			tv_rs_name.setText(rsName);
			tv_preview.setVisibility(View.VISIBLE);
			header_other.setVisibility(View.VISIBLE);
			tv_rs_hint.setVisibility(View.GONE);
			iv_folder.setImageResource(R.drawable.icon_upload_rs);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_preview: // 预览
				preview();
				break;

			case R.id.btn_top: // 电脑传输 or 重新上传
				// Reupload changes only the local state: after a single 300 ms timer fires, the
				// screen switches to the empty layout with isAgain set.
				if (isUpLoad) {
					showPrompt(R.string.upload_type);
					new CountDownTimer(300, 300) {
						@Override
						public void onTick(long l) {

						}

						@Override
						public void onFinish() {
							isUpLoad = false;
							isAgain = true;
							initView();
						}
					}.start();
				} else {
					// Request code 140 lets onActivityResult read the guide's isCheck choice and
					// start the scan afterwards.
					if (isCheck) {
						scanCode();
					} else {
						Intent guideIntent = new Intent(this, ScanCodeGuideAct.class);
						startActivityForResult(guideIntent, 140);
						animActIn();
					}
				}
				break;

			case R.id.btn_bottom: // 手机上传 or 删除简历
				if (isUpLoad) {
					// Confirming this dialog reaches confirm(), which calls deleteRs.
					mConfirm.setConfirmText(R.string.delete_2);
					mConfirm.setContentText(R.string.confirm_del);
					mConfirm.show();
				} else {
					showFileChooser();
				}
				break;

			case R.id.header_back:
				finish();
				break;
			case R.id.header_other:
				showPop();
				break;

			default:
				break;
		}
	}

	private void showPop() {
		// Dims the window now; the dismiss listener set below calls toggleBright again to restore
		// brightness, so each show must be matched by one dismiss to keep bright in step.
		toggleBright();
		mPopupWindow.setContentView(LayoutInflater.from(this).inflate(R.layout.pop_accessory_rs, null));
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setAnimationStyle(R.style.pop_other);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		// Anchored under the header's extra icon and shifted 100 px to the left.
		mPopupWindow.showAsDropDown(header_other, -100, 0);
		mPopupWindow.setOnDismissListener(this::toggleBright);
		cb_1 = (CheckBox) mPopupWindow.getContentView().findViewById(R.id.cb_1);
		cb_2 = (CheckBox) mPopupWindow.getContentView().findViewById(R.id.cb_2);
		if ("2".equals(send_type)) {
			cb_2.setChecked(true);
		} else {
			cb_1.setChecked(true);
		}
		// The two checkboxes behave as a radio pair. send_type changes before the request, and
		// selectSendType's failure path restores it from mUserMap.
		cb_1.setOnClickListener(view -> {
			send_type = "1";
			cb_1.setChecked(true);
			cb_2.setChecked(false);
			selectSendType();
		});
		cb_2.setOnClickListener(view -> {
			send_type = "2";
			cb_1.setChecked(false);
			cb_2.setChecked(true);
			selectSendType();
		});
	}

	// 删除简历
	private void deleteRs() {
		showPrompt(R.string.delete);
		ResumeService.deleteRs(new ThreadHandler.OnThreadHandlerListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object obj) {
				// A rejected response redraws with the unchanged state, keeping the existing
				// résumé layout.
				if (!httpSuccess((Map<String, Object>) obj)) {
					initView();
					return;
				}
				// Clears the local copy of the record and stores it through UserInfoMapUtils so
				// other screens see the deletion.
				isUpLoad = false;
				send_type = "1";
				mUserMap.put("send_type", send_type);
				mUserMap.put("upload_rs", "");
				UserInfoMapUtils.getInstance().setUserMap(mUserMap);
				initView();
			}

			@Override
			public void failure() {
				initView();
				httpFailure();
			}
		});
	}

	// 选择上传简历
	private void selectSendType() {
		// mUserMap is written only on success, so it keeps the last confirmed send_type, which the
		// failure path uses to roll back.
		ResumeService.selectSendRs(send_type, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				mPopupWindow.dismiss();
				mUserMap.put("send_type", send_type);
				mUserMap.put("upload_rs", fileName);
			}

			@Override
			public void failure() {
				send_type = mUserMap.containsKey("send_type") ? mUserMap.get("send_type").toString() : "1";
				// The checkboxes exist only after showPop has run at least once.
				if (cb_1 != null && cb_2 != null) {
					cb_1.setChecked(!"2".equals(send_type));
					cb_2.setChecked("2".equals(send_type));
				}
				httpFailure();
			}
		});
	}

	// 预览简历
	private void preview() {
		// 在线预览简历
		StringBuffer uriSb = BaseService.getStringBuffer();
		uriSb.append("http://jobsite.example/api/").append("preview");
		String uri = uriSb.toString();

		// The parameters are computed for the preview URL without a query string, then appended
		// below as key=value pairs.
		Map<String, Object> params = BaseService.getParams(uri);
		uriSb.setLength(0);
		uriSb.append("http://jobsite.example/api/").append("preview?");
		for (Object key : params.keySet()) {
			uriSb.append(key).append("=").append(params.get(key)).append("&");
		}
		// Drops the trailing "&", or the "?" when params is empty, e.g. "preview?" becomes
		// "preview".
		uriSb.setLength(uriSb.length() - 1);

		Map<String, Object> map = new HashMap<>();
		map.put("url", uriSb.toString());
		map.put("title", "简历预览");
		map.put("noTitle", false);
		map.put("isPreview", true);
		Intent intent = new Intent(this, WebViewAct.class);
		// HashMap is Serializable, so the whole map travels as a single extra.
		intent.putExtra("map", (Serializable) map);
		startActivity(intent);
		animActIn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			if (uri != null) {
				// file URIs are read in place; any other scheme, such as content, is first copied
				// into the cache directory because the upload needs a File.
				File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : copyToCache(uri);
				Map<String, Object> map = new HashMap<>();
				map.put("uid", uid);
				upLoadFile(UP_LOAD_URL, map, file);
			}
		} else if (requestCode == 140 && resultCode == 141) {
			isCheck = data.getBooleanExtra("isCheck", false);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isCheck", isCheck);
			editor.apply();
			scanCode();
		} else {
			// Any other result is handed to ZXing; a null result means it was not a scan, and null
			// contents mean the scan was cancelled.
			IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode,
					resultCode, data);
			if (intentResult == null) {
			} else if (intentResult.getContents() == null) {
			} else {
				String scanResult = intentResult.getContents();
				webLogin(scanResult);
			}
		}
	}

	// 选择文件
	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		// CATEGORY_OPENABLE limits choices to items that openInputStream can read; the file type
		// itself is checked later in checkFile.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"),
					FILE_SELECT_CODE);
		} catch (ActivityNotFoundException e) {
			ToastUtils.makeText(AccessoryResumeAct.this, "请安装文件管理器", false).show();
		}
	}

	// 复制所选文件到缓存目录
	private File copyToCache(Uri uri) {
		// Falls back to the URI's last path segment when the provider gives no display name.
		String name = uri.getLastPathSegment();
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
				name = cursor.getString(index);
			}
			cursor.close();
		}
		if (name == null) {
			return null;
		}
		// getName strips any directory part so the copy lands directly in the cache directory; a
		// second file with the same name overwrites the first.
		File file = new File(getCacheDir(), new File(name).getName());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closing here and nulling out keeps the finally block from closing twice and lets a
			// failed flush return null through the catch.
			out.close();
			out = null;
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	// 上传文件
	protected void upLoadFile(String url, Map map, File file) {
		// checkFile must run first because it sets fileName and mediaType, which the body below
		// uses.
		if (checkFile(file)) {
			showPrompt(R.string.uploading);
			// 创建表单请求体1
			MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
			RequestBody body = RequestBody.create(MediaType.parse(mediaType + "/*"), file);
			// Both document and pdf uploads use the form field "doc".
			requestBody.addFormDataPart(DOC, fileName, body);

			StringBuffer uriSb = BaseService.getStringBuffer();
			uriSb.append(UP_LOAD_URL);
			String uri = uriSb.toString();
			Map<String, Object> params = BaseService.getParams(uri);
			// The request is built and sent only when params is non-null.
			if (params != null) {
				for (Object key : params.keySet()) {
					requestBody.addFormDataPart(String.valueOf(key), String.valueOf(params.get(key)));
				}

				// 创建请求
				Request request = new Request.Builder().url(url).post(requestBody.build()).tag(this).build();

				// 获取OkHttpClient对象
				OkHttpClient client = mOkHttpClient.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build();

				// OkHttp runs these callbacks on a background thread, so results are passed to
				// mHandler as messages rather than touching views here.
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						upLoadFailure();
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (response.isSuccessful()) {
							try {
								String json = response.body().string();
								JSONObject jsonObject = new JSONObject(json);
								int code = (int) jsonObject.get("code");
								// Only a JSON code of 200 counts as success; any other code, a
								// parse error or a non-2xx status reports failure.
								if (code == 200) {
									upLoadSuccess();
								} else {
									upLoadFailure();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								upLoadFailure();
							}
						} else {
							// Closes the unread body so the connection is released.
							response.close();
							upLoadFailure();
						}
					}
				});
			}
		}
	}

	// 检查文件格式
	private boolean checkFile(File file) {
		// Returns false silently for null, and with a toast for a size of 2048000 bytes or more or
		// an unsupported extension.
		boolean result = false;
		if (file != null) {
			int maxLength = 2048000;
			if (file.length() < maxLength) {
				fileName = file.getName();
				// The extension is the text after the last dot, lowercased, e.g. "CV.DOCX" gives
				// "docx" and mediaType "doc"; a name with no dot is treated as all extension and
				// is rejected unless it equals one of the allowed types.
				String fileType = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
				boolean checkType = false;
				if (DOC.equalsIgnoreCase(fileType) || DOCX.equalsIgnoreCase(fileType) || TXT.equalsIgnoreCase(fileType)) {
					mediaType = DOC;
					checkType = true;
				}
				if (PDF.equalsIgnoreCase(fileType)) {
					mediaType = PDF;
					checkType = true;
				}
				if (checkType) {
					result = true;
				} else {
					ToastUtils.makeText(this, "文件类型暂不支持！", false).show();
				}
			} else {
				ToastUtils.makeText(this, "文件过大，请重新上传！", false).show();
			}
		}
		return result;
	}

	// 上传成功
	private void upLoadSuccess() {
		// what = 1 is the success case in mHandler, and what = 2 is the failure case.
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	// 上传失败
	private void upLoadFailure() {
		Message msg = new Message();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					rsName = fileName;
					isUpLoad = true;
					initView();
					ToastUtils.makeText(AccessoryResumeAct.this, "上传成功", false).show();
					// A fresh upload becomes the selected attachment: send_type "2" is sent to the
					// server via selectSendType.
					send_type = "2";
					selectSendType();
					break;
				case 2:
					initView();
					ToastUtils.makeText(AccessoryResumeAct.this, "上传失败", false).show();
					break;
			}
		}
	};

	// 扫描二维码 登录网页端
	private void scanCode() {
		// The custom capture activity returns its result to onActivityResult's final branch.
		IntentIntegrator intentIntegrator = new IntentIntegrator(this);
		intentIntegrator
				.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
				.setPrompt("在电脑浏览器中打开 \n www.jobsite.example/a \n 并扫描页面中的二维码登录网页版操作")
				.setOrientationLocked(false)
				.setCaptureActivity(WebScanLoginAct.class) // 设置自定义的扫码activity
				.initiateScan(); // 初始化扫描
	}

	// 扫码登录
	private void webLogin(String scanResult) {
		showPrompt(R.string.ing_login);
		// Re-reads the user map rather than using the uid field, which is set only when getResume
		// succeeds.
		String uId = UserInfoMapUtils.getInstance().getUserInfo(this).get("uid").toString();
		ResumeService.WebLogin(uId, scanResult, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				dismissPrompt();
			}

			@Override
			public void failure() {
				dismissPrompt();
				httpFailure();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		animActOut();
	}

	@Override
	public void confirm() {
		deleteRs();
	}

	@Override
	public void cancel() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void toggleBright() {
		// 三个参数分别为：起始值 结束值 时长
		animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
		animUtil.addUpdateListener(progress -> {
			// progress runs from 0.8 to 1.0. When bright is true, alpha follows it and the window
			// brightens; otherwise alpha is 1.8 - progress, going from 1.0 to 0.8 and dimming. At
			// progress 0.9 both give 0.9.
			bgAlpha = bright ? progress : (START_ALPHA + END_ALPHA - progress);
			backgroundAlpha(bgAlpha);
		});
		animUtil.addEndListner(new AnimUtil.EndListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// 在一次动画结束的时候，翻转状态
				bright = !bright;
			}
		});
		animUtil.startAnimator();
	}

	/**
	 * 此方法用于改变背景的透明度，从而达到“变暗”的效果
	 */
	private void backgroundAlpha(float bgAlpha) {
		// The window's alpha applies to the whole activity window, and FLAG_DIM_BEHIND dims what
		// lies behind it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}

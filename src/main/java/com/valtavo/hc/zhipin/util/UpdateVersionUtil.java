/*
 * Checks the server for a newer app version and walks the user through downloading and installing
 * it. getServerVersion stores the mode flag, asks ConfigService for the server version, and keeps
 * the returned data map in a static field, which the download task later reads for the file URL.
 * checkVersion compares the server version with the installed versionName, and showMsgDialog then
 * branches on the mode. In interactive mode a confirm dialog offers the download. In silent mode a
 * file already on disk prompts an install after three seconds; otherwise VersionTask downloads in
 * the background and then prompts. confirm() uses the same flag to choose between starting the
 * download and launching the installer.
 */
package com.valtavo.hc.zhipin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.service.ConfigService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class UpdateVersionUtil implements ConfirmDialog.OnConfirmDialogListener {
    private Context mContext;
    private UpdateVersionDialog mVersionDialog;
    private PromptDialog mPromptDialog;
    private ConfirmDialog mConfirm;
    private OnVersionStateListener onVersionStateListener;
    private ProgressBar mProgress;
    private TextView mProgressNum;
    private OnForceFinishListener onForceFinishListener;
    private String mVersion;
    /**
     * Static, so every instance shares the last server response; VersionTask reads "version_url"
     * from it, so it must be set before any download starts.
     */
    private static Map<String, Object> dataMap;
    /**
     * Set by the download task; installApp fills it lazily when the file came from an earlier run.
     */
    private File mApkFile;
    /**
     * True for a user-started check, which shows progress and dialogs; false for a silent
     * background check. Both showMsgDialog and confirm() branch on it.
     */
    private boolean mFlag;

    public interface OnForceFinishListener {
        void forceFinish();
    }

    public UpdateVersionUtil(Context context) {
        mContext = context;

        // Serves as the "checking" prompt; both server callbacks dismiss it.
        mPromptDialog = new PromptDialog(context, R.style.prompt_dialog);
    }

    /**
     * Picks the debug or release package name from the debuggable flag. If the lookup throws it
     * returns "", which checkVersion treats as "no update".
     */
    private String getVersion() {
        String version = "";

        PackageManager pm = mContext.getPackageManager();
        try {
            if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                //开发版本
                PackageInfo info = pm.getPackageInfo("com.valtavo.hc.zhipin.act.debug", 0);
                version = info.versionName;
            } else {
                //正式版本
                PackageInfo info = pm.getPackageInfo("com.valtavo.hc.zhipin.act", 0);
                version = info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns 1 only when the server version is strictly greater than the installed one. For
     * example, server "2.1" against installed "2.0.9" compares 2 with 2, then 1 with 0, and yields
     * 1.
     */
    private int checkVersion(String version_number) {
        int res = 0;
        String version = getVersion();
        if (!TextUtils.equals(version, "") && compareVersion(version_number, version) > 0) {
            res = 1;
        }
        return res;
    }

    /**
     * Compares segment by segment and pads the shorter side with "0", so "1.0" equals "1" and
     * "1.10" is greater than "1.9".
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            // BigInteger accepts digit runs of any length without overflow and treats "01" as
            // equal to "1".
            if (p.matches("\\d+") && q.matches("\\d+")) {
                c = new BigInteger(p).compareTo(new BigInteger(q));
            } else {
                // When either segment has non-digits the comparison falls back to string order, so
                // "2a" against "10" compares '2' with '1' and returns a positive result.
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void showMsgDialog(int res) {
        // Any result other than 1 does nothing here; the "no new version" toast is handled by the
        // caller.
        if (res == 1) {
            if (!mFlag) {
                // Silent mode only: a file already downloaded for this version skips the network
                // and goes straight to the install prompt.
                if (FileUtils.fileIsExists("/zzd_" + mVersion + ".zpk")) {
                    // The interval equals the total, so onTick does no real work and only onFinish
                    // matters, three seconds later.
                    new CountDownTimer(3000, 3000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            showMsgDialog2();
                        }
                    }.start();
                } else {
                    new VersionTask().execute("");
                }
            } else {
                // Created once and reused for both the download prompt and the install prompt;
                // registering this routes the button to confirm().
                if (mConfirm == null) {
                    mConfirm = new ConfirmDialog(mContext, R.style.prompt_dialog);
                    mConfirm.setOnConfirmDialogListener(this);

                }
                mConfirm.setConfirmText(com.liu.chat.act.R.string.download);
                mConfirm.setContentText(com.liu.chat.act.R.string.find_new_version);
                mConfirm.show();
            }
        }
    }


    /**
     * The install prompt is shown only while the app is in the foreground; otherwise it is dropped
     * until the next check.
     */
    private void showMsgDialog2() {
        if (MyLifecycleHandler.isApplicationInForeground()) {
            if (mConfirm == null) {
                mConfirm = new ConfirmDialog(mContext, R.style.prompt_dialog);
                mConfirm.setOnConfirmDialogListener(this);
            }
            // Reuses the same dialog with install wording. confirm() installs here because this
            // path runs only with mFlag false.
            mConfirm.setConfirmText(R.string.install);
            mConfirm.setContentText(R.string.download_success);
            mConfirm.show();
        }
    }

    public void getServerVersion(final boolean flag) {
        // Recorded before the request so that the later callbacks and confirm() see the mode of
        // this check.
        mFlag = flag;
        if (flag) {
            mPromptDialog.setText(com.liu.chat.act.R.string.ing_check_version);
        }

        ConfigService.getServerVersion(new ThreadHandler.OnThreadHandlerListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                mPromptDialog.dismiss();
                Map<String, Object> map = (Map<String, Object>) obj;
                // The response must contain a numeric "ret"; 0 means success and anything else
                // shows the server's "msg".
                int ret = Integer.parseInt(map.get("ret").toString());
                if (ret == 0) {
                    // Stored before showMsgDialog, because a download started from it reads
                    // "version_url" from dataMap.
                    dataMap = (Map<String, Object>) map.get("data");
                    mVersion = dataMap.get("version_number").toString();

                    int res = checkVersion(dataMap.get("version_number").toString());
                    showMsgDialog(res);
                    // The "no new version" toast appears only for user-started checks; silent
                    // checks stay quiet.
                    if (res == 0 && flag) {
                        ToastUtils.makeText(mContext, com.liu.chat.act.R.string.no_new_version, true).show();
                    }
                } else {
                    ToastUtils.makeText(mContext, map.get("msg").toString(), true).show();
                }
            }

            @Override
            public void failure() {
                mPromptDialog.dismiss();
            }
        });
    }

    private void installApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed so the installer can be started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (mApkFile == null) {
            // Rebuilds the file handle under the same name the download uses, for a file found
            // from an earlier run.
            mApkFile = FileUtils.createFile("zzd_" + mVersion + ".zpk", mContext);
        }
        Uri uri;
        uri = Uri.fromFile(mApkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * Progress dialog for the download. init assigns the outer mProgress and mProgressNum fields
     * that onProgressUpdate writes to.
     */
    class UpdateVersionDialog extends Dialog {

        public UpdateVersionDialog(Context context, int themeResId) {
            super(context, themeResId);
            init(context);
        }

        private void init(Context context) {
            Window window = getWindow();
            window.setContentView(R.layout.update_version);
            window.setBackgroundDrawableResource(com.liu.chat.act.R.drawable.shape_white_corner_);
            setCanceledOnTouchOutside(false);
            // Swallow the back key so the download dialog can't be dismissed
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            mProgress = (ProgressBar) window.findViewById(R.id.version_progress);
            mProgressNum = (TextView) window.findViewById(R.id.version_progress_num);
            // Shown only in interactive mode; silent downloads still update the progress views,
            // which stay hidden.
            if (mFlag) {
                show();
            }
        }

    }

    /**
     * Downloads the package into mApkFile. The result codes are 1 for success, 0 for a network or
     * I/O failure, and 3 when the target file could not be created.
     */
    class VersionTask extends AsyncTask<String, Integer, Integer> {
        private int total;
        private StringBuffer progress = new StringBuffer();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the background work starts, so the progress views
            // exist before the first publishProgress.
            mVersionDialog = new UpdateVersionDialog(mContext, R.style.prompt_dialog);

        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            HttpURLConnection con = null;
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                URL url = new URL(dataMap.get("version_url").toString());
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setDoInput(true);
                is = con.getInputStream();
                mApkFile = FileUtils.createFile("zzd_" + mVersion + ".zpk", mContext);
                if (mApkFile != null) {
                    fos = new FileOutputStream(mApkFile);
                    // HttpURLConnection returns -1 here when the server sends no length.
                    total = con.getContentLength();
                    // 200 KB chunks; i holds the running byte count published after each chunk.
                    byte[] temp = new byte[1024 * 200];
                    int i = 0;
                    int len = 0;
                    while ((len = is.read(temp)) != -1) {
                        fos.write(temp, 0, len);
                        i += len;
                        publishProgress(i);
                    }
                    is.close();
                    fos.flush();
                    fos.close();
                    // Reached only after every byte is copied and the stream is closed, so 1 means
                    // a complete file.
                    result = 1;
                } else {
                    result = 3;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
                // If the file was opened but the copy failed, the partial file is deleted so a
                // later check won't treat it as already downloaded.
                if (result == 0 && fos != null) {
                    mApkFile.delete();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress dialog is closed whatever the outcome.
            mVersionDialog.cancel();
            if (result == 1) {
                // Interactive downloads install immediately; silent ones go through the
                // foreground-only install prompt.
                if (mFlag) {
                    installApp();
                } else {
                    showMsgDialog2();
                }
            } else if (result == 0) {
                ToastUtils.makeText(mContext, com.liu.chat.act.R.string.download_failure, true).show();
            } else if (result == 3) {
                ToastUtils.makeText(mContext, R.string.sd_permissions_failure, true).show();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int val = values[0];
            mProgress.setMax(total);
            mProgress.setProgress(val);
            // Example: 512000 of 1024000 bytes gives 50, shown as "50%"; the int cast truncates.
            val = (int) ((val * 100f) / total);
            // The buffer is cleared and reused on each update instead of building a new string.
            progress.setLength(0);
            progress.append(val).append("%");
            mProgressNum.setText(progress.toString());
        }
    }

    public void setOnVersionStateListener(OnVersionStateListener onVersionStateListener) {
        this.onVersionStateListener = onVersionStateListener;
    }

    public void setOnForceFinishListener(OnForceFinishListener onForceFinishListener) {
        this.onForceFinishListener = onForceFinishListener;
    }

    public interface OnVersionStateListener {
        void getState(int state);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void confirm() {
        if (mFlag) {
            new VersionTask().execute("");
        } else {
            installApp();
        }
    }

}

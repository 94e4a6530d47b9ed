/*
 * Application entry point that sets up the app's SDKs once per process and forwards IM events.
 * onCreate registers the WeChat API into the static mWxApi. It then starts LeanCloud analytics and
 * instant messaging, with this class as the notification listener. Last it configures
 * Universal-Image-Loader and starts Bugly crash reporting, which uploads only from the main
 * process. The inner AVImClientManager logs connection changes; when the client is forced offline
 * with code 4111, it clears the launcher badge and opens OtherLoginAct.
 */
package com.valtavo.hc.zhipin.act;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.valtavo.hc.zhipin.util.MyLifecycleHandler;
import com.valtavo.hc.zhipin.util.NotificationUtil;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.service.IMClientService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

public class UILApplication extends Application implements IMClientService.OnShowNotificationListener {

    /**
     * Filled by registToWX when onCreate runs, and null before that.
     */
    public static IWXAPI mWxApi;

    /**
     * 将应用注册到微信
     */
    private void registToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        registToWX();
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        AVAnalytics.setAnalyticsEnabled(true);
        // AVOSCloud.initialize runs before the IM setup below, which uses LeanCloud's AVIMClient.
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        AVAnalytics.enableCrashReport(this, true);

        IMClientService.getInstance().init(this);
        IMClientService.getInstance().setOnShowNotificationListener(this);
        AVIMClient.setClientEventHandler(new AVImClientManager());

        super.onCreate();
        initImageLoader(getApplicationContext());       // Universal-Image-Loader配置

        // 获取当前包名
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(
                context);
        // Bugly uploads only from the process whose name equals the package name, which is the
        // main process; if the name could not be read (null), this process uploads too.
        strategy.setUploadProcess(processName == null
                || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(),
                "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        // Thread.NORM_PRIORITY is 5, so the loader threads run at priority 3, below normal work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);        // 设置当前线程的优先级
        config.denyCacheImageMultipleSizesInMemory();           // 防止缓存多套尺寸
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());      // 为增加的缓存文件设置自定义的文件名命名类  这里是用MD5加密源文件名
        // 50 * 1024 * 1024 = 52,428,800 bytes, or 50 MB.
        config.diskCacheSize(50 * 1024 * 1024);                 // 设置磁盘缓存的最大值
        config.tasksProcessingOrder(QueueProcessingType.LIFO);  // 设置图片下载和显示的工作队列排序,先进后出

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void showNotification(ChatMsg chatMsg) {
        NotificationUtil.showNotification(this, chatMsg, null);
    }

    @Override
    public int getCurrentRole() {
        // The stored user info is read on each call, so a role switch or a new login is seen here.
        // "current_role" must be present and numeric.
        return Integer.parseInt(UserInfoMapUtils.getInstance().getUserInfo(this).get("current_role").toString());
    }

    @Override
    protected void attachBaseContext(Context base) {        // 解决Android Multidex分包问题
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // on pre-Lollipop devices.
        MultiDex.install(this);
    }

    /**
     * 读取指定进程的进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            // /proc/<pid>/cmdline holds NUL-separated arguments, so the first line is the process
            // name; trim also strips trailing NUL characters, since they sort below the space
            // character.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when reading failed; every Throwable is logged, and the caller treats null
        // as the main process.
        return null;
    }

    /**
     * IM连接状态监听
     */
    public class AVImClientManager extends AVIMClientEventHandler {
        /**
         * 连接暂停
         */
        @Override
        public void onConnectionPaused(AVIMClient avimClient) {
            Log.i("---->", "onConnectionPaused");
        }

        /**
         * 连接恢复
         */
        @Override
        public void onConnectionResume(AVIMClient avimClient) {
            Log.i("---->", "onConnectionResume");
        }

        /**
         * 客户端下线
         */
        @Override
        public void onClientOffline(AVIMClient client, int code) {
            Log.i("---->", "onClientOffline-->" + code);
            if (code == 4111) {// 账号在其他设备登录
                Log.i("sign other---->", "账号已在其他设备登录！");
                // UILApplication.this is needed because this inner class is an
                // AVIMClientEventHandler, not a Context.
                ShortcutBadger.removeCount(UILApplication.this);
                Intent intent = new Intent(getApplicationContext(), OtherLoginAct.class);
                // The activity is started from the application context, which has no task of its
                // own, so FLAG_ACTIVITY_NEW_TASK is required.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 将会创造一个新的Task
                startActivity(intent);
            }
        }
    }
}

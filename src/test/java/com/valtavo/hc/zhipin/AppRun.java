package com.valtavo.hc.zhipin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.hc.zhipin.thread.ThreadHandler;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app as the launcher does, against the backend stand-in: starts activities the way the
 * app asks for them, waits for its background requests, reads and draws the screen.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * The controller of each screen launch started in this test, so that the test can close one as
     * the system does; closeWindows forgets them.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    /** Starts the backend stand-in on the port that the proxy setting names. */
    public static void startBackend() {
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        backend("start", Integer.parseInt(System.getProperty("http.proxyPort", "18080")));
    }

    /**
     * Calls a static member of the backend stand-in. It is loaded outside Robolectric's sandbox, so
     * every test class talks to the one server of this JVM.
     */
    public static Object backend(String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Backend").getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher activity that the manifest names. */
    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    public static Activity start(Intent intent) {
        return start(intent, 3000);
    }

    /** Starts the activity named by the intent, then follows each activity it starts in turn. */
    public static Activity start(Intent intent, long waitMs) {
        Activity current = launch(intent);
        return follow(current, waitMs);
    }

    /** Follows the activities started from here on until none is started within waitMs. */
    public static Activity follow(Activity current, long waitMs) {
        while (true) {
            Intent next = waitForStarted(waitMs);
            if (next == null) {
                return current;
            }
            current = launch(next);
        }
    }

    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pauses, stops and destroys the screen, as the system does once the user has left it; the
     * answers already on the main looper are handled only afterwards.
     */
    public static void destroy(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
    }

    /** The next activity the app asked to start, waiting up to waitMs for background work. */
    public static Intent waitForStarted(long waitMs) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null, waitMs);
        return next[0];
    }

    /**
     * Takes every window off the screen, as closing the app would. Views the app's timers still
     * update afterwards (the SMS code countdown) then ask for no layout pass that could run while
     * Robolectric sets up the next test. Before that, the requests that the test's screens sent
     * are answered and handled here, so that no answer reaches the next test's screens.
     */
    public static void closeWindows() {
        finishRequests();
        controllers.clear();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (View view : new ArrayList<>(windows.getWindowViews())) {
            windows.removeView(view, true);
        }
    }

    /**
     * Shuts the app's two request pools down (ThreadHandler.showdown: the next request gets a new
     * pool), waits for the requests they hold, and lets the main looper handle the answers; again
     * while those answers sent more.
     */
    static void finishRequests() {
        boolean sent = true;
        while (sent) {
            idle();
            sent = false;
            for (Class<?> type : new Class<?>[]{ThreadHandler.class, com.liu.chat.thread.ThreadHandler.class}) {
                try {
                    Object handler = type.getMethod("getInstance").invoke(null);
                    Field field = type.getDeclaredField("mPool");
                    field.setAccessible(true);
                    ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(handler);
                    type.getMethod("showdown").invoke(handler);
                    org.junit.Assert.assertTrue("requests still running", pool.awaitTermination(10, TimeUnit.SECONDS));
                    sent |= pool.getTaskCount() > 0;
                } catch (ReflectiveOperationException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; false when waitMs passed first. */
    public static boolean waitFor(BooleanSupplier condition, long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs one of the app's service calls and waits for its answer on the main looper; a failed request fails. */
    public static <T> T answer(Consumer<ThreadHandler.OnThreadHandlerListener> request) {
        return answer(request, AppRun::waitFor);
    }

    /** As answer, waiting with the given wait (the chat tests' moves the looper clock). */
    @SuppressWarnings("unchecked")
    static <T> T answer(Consumer<ThreadHandler.OnThreadHandlerListener> request, BiPredicate<BooleanSupplier, Long> wait) {
        Object[] answer = new Object[1];
        boolean[] done = new boolean[1];
        request.accept(new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                answer[0] = obj;
                done[0] = true;
            }

            @Override
            public void failure() {
                done[0] = true;
            }
        });
        org.junit.Assert.assertTrue(wait.test(() -> done[0], 10000L));
        org.junit.Assert.assertNotNull("the request failed", answer[0]);
        return (T) answer[0];
    }

    /** The answer of a service call that the server accepted (ret 0). */
    public static Map<String, Object> ok(Consumer<ThreadHandler.OnThreadHandlerListener> request) {
        return ok(request, AppRun::waitFor);
    }

    static Map<String, Object> ok(Consumer<ThreadHandler.OnThreadHandlerListener> request, BiPredicate<BooleanSupplier, Long> wait) {
        Map<String, Object> answer = answer(request, wait);
        org.junit.Assert.assertEquals(answer.toString(), "0", String.valueOf(answer.get("ret")));
        return answer;
    }

    /** Hands the finished child's result to the screen that started it, as the system does. */
    public static void back(Activity to, Activity child) {
        org.junit.Assert.assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps the row at this position of the list with this id. */
    public static void clickItem(Activity activity, int listId, int position) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Types into the view with this id, as a user would. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view with this id and lets the main looper run. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static int mobiles = (int) (System.nanoTime() % 100000);

    /** A mobile number that no other run of this JVM has registered. */
    public static String newMobile() {
        return String.format("139%08d", (mobiles++ * 7919 + System.currentTimeMillis()) % 100000000);
    }

    /**
     * Registers a new account through the login screen's register page (code, then register) and
     * returns the screen it reaches: SelectIdentityAct with no role chosen yet.
     */
    public static Activity register(String mobile, String password) {
        Activity login = start(launcherIntent());
        click(login, com.valtavo.hc.zhipin.act.R.id.ll_register);
        type(login, com.valtavo.hc.zhipin.act.R.id.register_container_mobile, mobile);
        click(login, com.valtavo.hc.zhipin.act.R.id.register_container_get_code);
        TextView code = (TextView) login.findViewById(com.valtavo.hc.zhipin.act.R.id.register_container_code);
        waitFor(() -> code.getText().length() > 0, 10000);
        type(login, com.valtavo.hc.zhipin.act.R.id.register_container_pwd, password);
        click(login, com.valtavo.hc.zhipin.act.R.id.btn_register);
        return follow(login, 5000);
    }

    /** The texts of the visible text views on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add(hint.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window at 360x640 into a PNG file. */
    public static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import app.server.LocalAppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The start: runs the app as Android would on Robolectric's device and plays the user and the web page.
 * <pre>mvn -q test -Dtest=AppHost [-Dcalls=calls.json] [-Durl=zendemex://...] [-Dconsent=calls]</pre>
 * It accepts the consent dialog (unless the calls file plays it: -Dconsent=calls), follows the app to the screen it reaches, sends the bridge calls of
 * the calls file through the page's {@code android} JavascriptInterface and prints every script the
 * app sends back to the page and what the screen shows. It prints, it does not assert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = {AppHost.RecordingWebView.class, DeviceDecoder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** Every script the app evaluates in a page, in order. */
    public static final List<String> SCRIPTS = new ArrayList<>();

    // Each script is added to SCRIPTS before the usual shadow behaviour, so SCRIPTS keeps the
    // order of evaluation.
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    // With @Direct the call reaches View.setFrame itself, past any shadow.
    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /** The page takes the frame its parent laid out, as on a device (Robolectric's WebView provider drops it). */
    public static void frame(WebView page) {
        View parent = (View) page.getParent();
        // The parent must already be laid out. Its size becomes the page's, placed at 0,0.
        reflector(ViewFrame.class, page).setFrame(0, 0, parent.getWidth(), parent.getHeight());
    }

    // screens and controllers are filled together in start order and emptied only on restart.
    // Finished screens stay for the final report.
    private final List<Activity> screens = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Intent startIntent;
    // This is the index of the first script in SCRIPTS not yet printed.
    private int printedScripts;
    /** Files the device's camera, gallery or file manager hands back the next time the app asks for one ("pick" of a call). */
    private final List<String> picks = new ArrayList<>();
    /** How the user answers the next system permission dialog ("allow" of a call; without it, deny). */
    private boolean allow;
    /** The dialogs that AppHost has answered and that still show. */
    private final java.util.Set<Dialog> answered = new java.util.HashSet<>();

    /** System.exit of the app: the app's process ends (the host stops the run instead of the JVM). */
    public static class AppExit extends Error {
        public AppExit(int status) {
            super("System.exit(" + status + ")");
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName());
        // the user has granted the camera and microphone
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the device has a back camera with a low and a 480p camcorder profile
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_LOW, org.robolectric.shadows.ShadowCamcorderProfile
                .createProfile(10, android.media.CamcorderProfile.QUALITY_LOW, 2, 2, 64000, 15, 176, 144, 3, 12200, 8000, 1));
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_480P, org.robolectric.shadows.ShadowCamcorderProfile
                .createProfile(10, android.media.CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 2));
        HostMediaStore.install();
        // the app's servers on this machine; they serve the config file of -Dapp.server.config
        LocalAppServer server = LocalAppServer.start(LocalAppServer.configuredPort());
        server.setGlobalConfig(new String(Files.readAllBytes(Paths.get(
                System.getProperty("app.server.config", "src/main/assets/fwz/config/app_global_config.json")))));
        say("app server " + server.baseUrl());
        // the newest version that the server's version endpoint answers (-Dapp.server.version=FILE, an AppVersionBean)
        String version = System.getProperty("app.server.version");
        // An empty property counts as unset.
        if (version != null && !version.isEmpty()) {
            server.setAppVersion(new String(Files.readAllBytes(Paths.get(version))));
        }
        // the device has 4 GB of memory (1.5 GB free) and a SIM card of operator 46000
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // << 20 turns megabytes into bytes: 4096 MB is 4 GB and 1536 MB is 1.5 GB.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1536L << 20;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        // the device's Settings app shows the details of an app
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.AppDetails";
        // Without this entry the app-details intent would resolve to no activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + app.getPackageName())), settings);
        // the device has an accelerometer
        shadowOf((SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent start = new Intent(Intent.ACTION_MAIN);
        start.addCategory(Intent.CATEGORY_LAUNCHER);
        // With -Durl the launcher gets a VIEW intent of that URL instead of MAIN. The component is
        // set the same way in both cases.
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) {
            start = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        start.setClassName(app, "com.zendemex.module.launcher.view.LauncherActivity");
        // This keeps a copy, so restart starts from the same intent whatever the app does to the
        // one it received.
        startIntent = new Intent(start);
        // checkExit turns System.exit into AppExit, so the app ends the run and not the JVM.
        // checkPermission is empty, so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new AppExit(status);
            }
        });
        try {
            open(start);
            settle();
            String calls = System.getProperty("calls");
            if (calls != null && !calls.isEmpty()) {
                JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get(calls))));
                for (int i = 0; i < list.length(); i++) {
                    // "${server}/" in a call stands for the app server's base URL
                    send(new JSONObject(list.getJSONObject(i).toString().replace("${server}\\/", server.baseUrl())), i);
                    settle();
                    // Taps and back change the screen, so it is printed after them. The check
                    // reads the call as written.
                    if (list.getJSONObject(i).has("tap") || list.getJSONObject(i).has("back")) {
                        onScreen();
                    }
                }
            }
        } catch (Throwable e) {
            Throwable cause = e;
            // AppExit may arrive wrapped, for example by reflection or by the looper, so the cause
            // chain is searched.
            while (cause != null && !(cause instanceof AppExit)) {
                cause = cause.getCause();
            }
            // Anything other than an app exit is rethrown unchanged.
            if (cause == null) {
                if (e instanceof Exception) {
                    throw (Exception) e;
                }
                throw (Error) e;
            }
            say("the app ends its process: " + cause.getMessage());
        } finally {
            // The manager is removed on every path so that later tests exit normally.
            System.setSecurityManager(null);
        }
        // The report is printed after an app exit too.
        screen();
        for (String line : server.statLines()) {
            say("app server received stats line: " + line);
        }
    }

    /**
     * Starts a screen as Android does: by the manifest's launchMode and the intent's CLEAR_TOP and
     * SINGLE_TOP flags, a screen that is already there gets the intent through onNewIntent (the
     * screens above it finish), else a new screen starts. The screen beneath a new one pauses, and
     * stops unless the new one is translucent.
     */
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // Any launchMode other than standard acts single-top, and singleTask also clears the
            // top.
            boolean singleTop = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            boolean clearTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            List<ActivityController<? extends Activity>> open = openControllers();
            int at = open.size() - 1;
            // This finds the newest open screen of that class, searching from the top.
            while (at >= 0 && open.get(at).get().getClass() != cls) {
                at--;
            }
            // Reuse needs clear-top, or single-top with that screen already on top. Otherwise a
            // new screen starts.
            if (at >= 0 && (clearTop || singleTop && at == open.size() - 1)) {
                for (int i = open.size() - 1; i > at; i--) {
                    open.get(i).get().finish();
                }
                if (singleTop) {
                    say("start " + intent + ": the open " + cls.getName() + " gets it (onNewIntent)"
                            + (at < open.size() - 1 ? ", the " + (open.size() - 1 - at) + " screen(s) above it finish" : ""));
                    ActivityController<? extends Activity> there = open.get(at);
                    // The top pauses first, so the reused screen gets onNewIntent while not
                    // resumed.
                    pauseTop();
                    if (state(there).equals("STOPPED")) {
                        there.restart();
                    }
                    there.newIntent(intent);
                    comeBack(there);
                    // The screens finished above it close now.
                    closeFinished();
                    return;
                }
                // CLEAR_TOP of a standard screen: it finishes too, and a new one starts
                open.get(at).get().finish();
            }
            say("start " + intent + ": a new screen");
            ActivityController<? extends Activity> beneath = pauseTop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // A screen is the task root only when no other screen is open.
            shadowOf(controller.get()).setIsTaskRoot(openControllers().isEmpty());
            controller.setup();
            screens.add(controller.get());
            controllers.add(controller);
            // A translucent screen leaves the one beneath visible, so that one only pauses.
            android.content.res.TypedArray theme = controller.get().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
            if (beneath != null && !theme.getBoolean(0, false)) {
                beneath.stop();
            }
            theme.recycle();
            closeFinished();
        } catch (Throwable e) {
            // A screen that fails to start is printed, not thrown, so the run goes on.
            say("stopped: " + intent.getComponent().getClassName() + " did not start: " + e);
            e.printStackTrace(System.out);
        }
    }

    /**
     * The screens that finished close as on a device: the top one pauses, the screen beneath it
     * comes back (restarts if it had stopped) and resumes, then the finished ones stop and end.
     */
    private boolean closeFinished() {
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : controllers) {
            // Finished screens pause first, so the one beneath can resume before they stop.
            if (controller.get().isFinishing() && !state(controller).equals("DESTROYED")) {
                finished.add(controller);
                if (state(controller).equals("RESUMED")) {
                    controller.pause();
                }
            }
        }
        if (finished.isEmpty()) {
            return false;
        }
        List<ActivityController<? extends Activity>> open = openControllers();
        ActivityController<? extends Activity> top = open.isEmpty() ? null : open.get(open.size() - 1);
        // The top comes back only when it is not resumed already.
        boolean back = top != null && !state(top).equals("RESUMED");
        say("screen(s) finish: " + finished.stream().map(c -> c.get().getClass().getName()).collect(java.util.stream.Collectors.toList())
                + (back ? "; " + top.get().getClass().getName() + " comes back" : ""));
        if (back) {
            comeBack(top);
        }
        for (ActivityController<? extends Activity> controller : finished) {
            end(controller);
        }
        // true tells settle that something happened this round.
        return true;
    }

    /** The resumed screen pauses; returns it, or null when none was resumed. */
    private ActivityController<? extends Activity> pauseTop() {
        // At most one screen is resumed, and the first one found is paused.
        for (ActivityController<? extends Activity> controller : controllers) {
            if (state(controller).equals("RESUMED")) {
                return controller.pause();
            }
        }
        return null;
    }

    /** A screen comes on top again: it restarts if it had stopped, and resumes. */
    private static void comeBack(ActivityController<? extends Activity> controller) {
        if (state(controller).equals("STOPPED")) {
            controller.restart();
        }
        if (!state(controller).equals("RESUMED")) {
            controller.resume();
        }
    }

    /** Takes a screen down to destroyed from the state it is in. */
    private static void end(ActivityController<? extends Activity> controller) {
        if (state(controller).equals("RESUMED")) {
            controller.pause();
        }
        if (!state(controller).equals("STOPPED") && !state(controller).equals("DESTROYED")) {
            controller.stop();
        }
        if (!state(controller).equals("DESTROYED")) {
            controller.destroy();
        }
    }

    /** The lifecycle state a screen is in (Robolectric's controller keeps it for any kind of Activity). */
    private static String state(ActivityController<? extends Activity> controller) {
        // This is the controller's private currentState, as a name like "RESUMED". A null state
        // reads as "null".
        return String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(controller, "currentState"));
    }

    /** The screens that are open (not finishing or ended), bottom first; the bottom one is the task's root. */
    private List<ActivityController<? extends Activity>> openControllers() {
        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : controllers) {
            if (!controller.get().isFinishing() && !controller.get().isDestroyed()) {
                // This also marks the bottom open screen as task root and the others not, since
                // the set of open screens changes.
                shadowOf(controller.get()).setIsTaskRoot(open.isEmpty());
                open.add(controller);
            }
        }
        return open;
    }

    /** The screen on top, or null when none is open. */
    private Activity topScreen() {
        List<ActivityController<? extends Activity>> open = openControllers();
        return open.isEmpty() ? null : open.get(open.size() - 1).get();
    }

    /** The dialog that shows over the top screen, or null. */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest dialog first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context context = shown.get(i).getContext();
            // The dialog's context is unwrapped to its Activity. A dialog with no Activity counts
            // as showing over the top screen.
            while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(context instanceof Activity) || context == topScreen())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs the loopers and follows the app: accepts dialogs, starts the activities it starts. */
    private void settle() {
        // At most 20 rounds run, each with 500 ms of looper time. A quiet round ends the loop only
        // from round 9 on, so at least 10 rounds, 5 s of looper time, always run.
        for (int round = 0; round < 20; round++) {
            // real time too, for the app's background work (HTTP to the local server)
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            boolean acted = false;
            // a dialog is answered once; while it stays, it is not tapped again
            answered.removeIf(shown -> !shown.isShowing());
            Dialog dialog = topDialog();
            // add is false for a dialog already answered, so it is not tapped again.
            if (dialog != null && answered.add(dialog)) {
                // the app's own dialogs (the privacy consent): the user taps its agree button, unless the calls file plays it
                View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                        : dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                        : "calls".equals(System.getProperty("consent")) ? null : findView(dialog.getWindow().getDecorView(),
                        RuntimeEnvironment.getApplication().getString(com.zendemex.app.R.string.privacy_positive));
                if (button != null) {
                    say("dialog: " + texts(dialog.getWindow().getDecorView()) + " -> " + (button instanceof TextView ? ((TextView) button).getText() : "positive"));
                    button.performClick();
                    acted = true;
                }
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // An explicit intent starts an app screen. An implicit one goes to a pick, a
                // permission dialog or another app.
                if (next.getComponent() != null) {
                    open(next);
                } else if (!answerPick(next) && !answerPermissions(next)) {
                    say("hand-off to another app: " + next);
                    if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                        say("  chooser \"" + next.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + next.getParcelableExtra(Intent.EXTRA_INTENT));
                    }
                    // A HOME intent puts the app into the background.
                    if (next.hasCategory(Intent.CATEGORY_HOME)) {
                        toBackground();
                    }
                }
                acted = true;
            }
            acted |= closeFinished();
            printScripts();
            if (!acted && round > 8) {
                break;
            }
        }
    }

    private void send(JSONObject call, int index) throws Exception {
        // Picks and allow hold for this call only. A call without them clears them, and allow then
        // defaults to false, which denies.
        picks.clear();
        JSONArray pick = call.optJSONArray("pick");
        for (int i = 0; pick != null && i < pick.length(); i++) {
            picks.add(pick.getString(i));
        }
        allow = call.optBoolean("allow");
        JSONObject files = call.optJSONObject("files");
        // Files are copied before the call's action, so the app finds them when it acts.
        for (Iterator<String> names = files == null ? null : files.keys(); names != null && names.hasNext(); ) {
            // files that the app's SDKs (their logs) have written into the app's files folder
            String name = names.next();
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            file.getParentFile().mkdirs();
            Files.copy(Paths.get(files.getString(name)), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            say("the app's files folder holds " + name);
        }
        if (call.has("restart")) {
            restart();
            return;
        }
        if (call.has("reopen")) {
            reopen();
            return;
        }
        if (call.has("shake")) {
            shake();
            return;
        }
        // Taps and back need an open screen.
        if ((call.has("tap") || call.has("back")) && topScreen() == null) {
            say("no screen of the app is open; not played: " + call);
            return;
        }
        if (call.has("tap")) {
            tap(call.getString("tap"));
            return;
        }
        if (call.has("back")) {
            back();
            return;
        }
        if (call.has("notificationClick")) {
            // the user taps a push notification: the push SDK opens the app's click activity with the message
            Intent click = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.zendemex.module.jpush.OpenClickActivity")
                    .putExtra("JMessageExtra", call.get("notificationClick").toString());
            open(click);
            return;
        }
        if (call.has("clipboard")) {
            // the user copies this text in another app and comes back: the shown screen stops and starts again
            say("user copies " + call.getString("clipboard") + " in another app and comes back");
            ((android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("", call.getString("clipboard")));
            // The newest open screen is the one shown, and it goes through stop and restart.
            for (int i = controllers.size() - 1; i >= 0; i--) {
                if (!controllers.get(i).get().isFinishing() && !controllers.get(i).get().isDestroyed()) {
                    controllers.get(i).pause().stop().restart().resume();
                    break;
                }
            }
            return;
        }
        if (call.has("cookie")) {
            // the page sets document.cookie: its WebView keeps it in the CookieManager
            JSONObject cookie = call.getJSONObject("cookie");
            say("page sets cookie " + cookie.getString("value") + " for " + cookie.getString("url"));
            android.webkit.CookieManager.getInstance().setCookie(cookie.getString("url"), cookie.getString("value"));
            return;
        }
        if (call.has("swipe")) {
            swipe(call.getString("swipe"));
            return;
        }
        WebView webView = currentWebView();
        if (webView == null) {
            say("no web page on the screen; call not sent: " + call);
            return;
        }
        // The page is framed first so it has a size when the app reads it.
        frame(webView);
        // "android" is the name the page's interface is registered under. A page without it gets
        // no call.
        Object bridge = ((ShadowWebView) shadowOf(webView)).getJavascriptInterface("android");
        if (bridge == null) {
            say("the page has no 'android' JavascriptInterface; call not sent: " + call);
            return;
        }
        if (call.has("loaded")) {
            say("page loaded: " + webView.getUrl());
            // loaded plays the end of loading through the app's WebViewClient.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
            return;
        }
        if (call.has("sync")) {
            // dgBridge.invokeSync: window.prompt("dgBridgeCall" + action, '{"param":..}')
            JSONObject sync = call.getJSONObject("sync");
            String message = "dgBridgeCall" + sync.getString("action");
            String value = new JSONObject().put("param", sync.opt("param")).toString();
            say("page -> prompt(" + message + ", " + value + ")");
            shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, value,
                    new android.webkit.JsPromptResult(null) {
                        @Override
                        public void confirm(String result) {
                            say("prompt answer: " + result);
                        }
                    });
            return;
        }
        String method;
        String payload;
        if (call.has("nativeEvent")) {
            method = "nativeEvent";
            payload = call.get("nativeEvent").toString();
        } else if (call.has("subscribeEvent")) {
            method = "subscribeEvent";
            payload = call.get("subscribeEvent").toString();
        } else {
            method = "bridgeInvoke";
            JSONObject message = new JSONObject();
            message.put("action", call.getString("action"));
            message.put("param", call.opt("param") == null ? new JSONObject() : call.get("param"));
            // callbackKey defaults to "cb_" plus the call's index, so the third call gets "cb_2".
            message.put("callbackKey", call.optString("callbackKey", "cb_" + index));
            payload = message.toString();
        }
        say("page " + webView.getUrl() + " -> " + method + "(" + payload + ")");
        // Each bridge method takes a single String payload.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.invoke(bridge, payload);
    }

    /**
     * The app stops and starts again, as after the user ends it: every screen closes, a new
     * Application is attached to the app's context with its content providers and onCreate, and the
     * app is started as at first. (Objects the JVM keeps across the restart stay in memory.)
     */
    private void restart() throws Exception {
        say("restart: the app stops and starts again");
        // Every screen ends first, finished ones included, and end skips the states already
        // passed.
        for (ActivityController<? extends Activity> controller : controllers) {
            end(controller);
        }
        screens.clear();
        controllers.clear();
        // A new HostApplication is built on the same base context. Static state in the JVM stays
        // as it was.
        HostApplication again = new HostApplication();
        Method attach = Application.class.getDeclaredMethod("attach", android.content.Context.class);
        attach.setAccessible(true);
        attach.invoke(again, RuntimeEnvironment.getApplication().getBaseContext());
        again.onCreate();
        // The app starts from a copy, so the saved intent stays untouched.
        open(new Intent(startIntent));
        settle();
    }

    /** The launcher comes on top: the finished screens end, then each screen of the app that is still started pauses and stops. */
    private void toBackground() {
        say("the launcher comes on top: the app's screens stop");
        // Finishing screens end first, so only open ones are stopped below.
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get().isFinishing()) {
                end(controller);
            }
        }
        for (ActivityController<? extends Activity> controller : openControllers()) {
            if (state(controller).equals("RESUMED")) {
                controller.pause();
            }
            if (!state(controller).equals("STOPPED")) {
                controller.stop();
            }
        }
    }

    /** The user opens the app again from the recent apps: its top screen starts and resumes. */
    private void reopen() {
        List<ActivityController<? extends Activity>> open = openControllers();
        if (!open.isEmpty()) {
            ActivityController<? extends Activity> top = open.get(open.size() - 1);
            say("the user opens the app again: " + top.get().getClass().getName());
            comeBack(top);
        }
    }

    /** The user shakes the device: its accelerometer reports strong, quick changes for half a second. */
    private void shake() {
        say("the user shakes the device");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        long now = System.nanoTime();
        // Eight readings come 50 ms apart, with x swinging between +20 and −20 and gravity 9.8 on
        // z.
        for (int i = 0; i < 8; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{i % 2 == 0 ? 20f : -20f, 0f, 9.8f}).setTimestamp(now + i * 50_000_000L).build());
        }
    }

    /** Plays the system permission dialog: the user allows (a call's "allow") or denies what the app asks for. */
    private boolean answerPermissions(Intent request) {
        if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            return false;
        }
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Activity asker = topScreen();
        int[] results = new int[names.length];
        // Every permission of the request gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The granted state is changed too, so later permission checks agree with the answer.
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        say("system permission dialog " + Arrays.toString(names) + ": the user " + (allow ? "allows" : "denies"));
        // The result carries the request code of the screen's last permission request.
        asker.onRequestPermissionsResult(shadowOf(asker).getLastRequestedPermission().requestCode, names, results);
        return true;
    }

    /**
     * Plays the user's finger: touches down and up at the centre of the shown view with that text or
     * id name (or where a link with that text is drawn inside a longer text), through the window of
     * the dialog on top or else of the top screen, so the clickable view around a text gets it.
     */
    private void tap(String what) {
        Dialog dialog = topDialog();
        android.view.Window window = dialog != null ? dialog.getWindow() : topScreen().getWindow();
        View view = findView(window.getDecorView(), what);
        say("user taps " + what + (view == null ? ": not on the screen" : ""));
        if (view == null) {
            return;
        }
        int[] at = new int[2];
        // These are window coordinates, the frame the window's touch dispatch uses.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (view instanceof TextView && !what.contentEquals(((TextView) view).getText())) {
            // a link inside a longer text: the middle of the link where the text's layout draws it
            TextView text = (TextView) view;
            // This is the offset of the link's middle: for "Read the Terms" and "Terms", 9 + 5 / 2
            // = 11.
            int middle = text.getText().toString().indexOf(what) + what.length() / 2;
            android.text.Layout layout = text.getLayout();
            int line = layout.getLineForOffset(middle);
            x = at[0] + text.getTotalPaddingLeft() - text.getScrollX() + layout.getPrimaryHorizontal(middle);
            y = at[1] + text.getTotalPaddingTop() - text.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        }
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent touch = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            // Sent through the window's callback, the touch is routed as on a device, to the
            // clickable view around the text.
            window.getCallback().dispatchTouchEvent(touch);
            touch.recycle();
        }
    }

    /** Plays the user: presses the back key, on the dialog on top or else on the top screen. */
    private void back() {
        Dialog dialog = topDialog();
        Activity screen = topScreen();
        say("user presses back on " + (dialog != null ? "the dialog " + texts(dialog.getWindow().getDecorView()) : screen.getClass().getName()));
        android.view.Window window = dialog != null ? dialog.getWindow() : screen.getWindow();
        long now = android.os.SystemClock.uptimeMillis();
        // Down then up make one key press.
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            window.getCallback().dispatchKeyEvent(new android.view.KeyEvent(now, now, action, android.view.KeyEvent.KEYCODE_BACK, 0));
        }
    }

    /** Plays the user: drags a finger across the middle of the shown view with that text or id name, left to right. */
    private void swipe(String what) {
        View view = findView(topScreen().getWindow().getDecorView(), what);
        say("user swipes across " + what + (view == null ? ": not on the screen" : ""));
        for (int i = 0, steps = 8; view != null && i <= steps + 1; i++) {
            // With 8 steps, the finger goes down at x = 1 and moves at width × i / 9 + 1, and the
            // up comes where the last move was. A view 900 wide gives 1, 101, … 801.
            float x = view.getWidth() * Math.min(i, steps) / (steps + 1f) + 1;
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i > steps ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 20L, action, x, view.getHeight() / 2f, 0));
        }
    }

    private static View findView(View view, String what) {
        // Hidden views and their children are never matched.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && (what.contentEquals(((TextView) view).getText()) || isLink(((TextView) view).getText(), what))
                || view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 && what.equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether that text holds a link (a clickable span) of just those words. */
    private static boolean isLink(CharSequence text, String what) {
        if (text instanceof android.text.Spanned) {
            android.text.Spanned spanned = (android.text.Spanned) text;
            for (Object link : spanned.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                // The span's text must equal the words exactly.
                if (what.contentEquals(text.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plays the camera, gallery or file manager the app asked for a result: it hands back the
     * pending picks (written to the app's output Uri, or as content Uris), or cancels when there
     * are none.
     */
    private boolean answerPick(Intent request) {
        String action = request.getAction();
        boolean capture = MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_VIDEO_CAPTURE.equals(action);
        if (!capture && !Intent.ACTION_GET_CONTENT.equals(action)) {
            return false;
        }
        Application app = RuntimeEnvironment.getApplication();
        int code = Activity.RESULT_CANCELED;
        Intent data = null;
        try {
            if (!picks.isEmpty()) {
                List<Uri> uris = new ArrayList<>();
                for (String path : picks) {
                    // Each pick is copied into the cache's host folder so the app's FileProvider
                    // can serve it. Picks with the same file name overwrite each other.
                    File copy = new File(new File(app.getCacheDir(), "host"), new File(path).getName());
                    copy.getParentFile().mkdirs();
                    Files.copy(Paths.get(path), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    uris.add(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", copy));
                }
                Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                data = new Intent();
                // A capture with an output Uri gets the first pick's bytes written there. Other
                // requests get content Uris, the first as data and all of them in ClipData.
                if (capture && output != null) {
                    try (InputStream in = app.getContentResolver().openInputStream(uris.get(0));
                         OutputStream out = app.getContentResolver().openOutputStream(output)) {
                        in.transferTo(out);
                    }
                } else {
                    data.setData(uris.get(0));
                    ClipData clip = ClipData.newRawUri("", uris.get(0));
                    for (int i = 1; i < uris.size(); i++) {
                        clip.addItem(new ClipData.Item(uris.get(i)));
                    }
                    data.setClipData(clip);
                }
                code = Activity.RESULT_OK;
            }
        } catch (Exception e) {
            // If a copy fails, the answer stays a cancel.
            say("the other app could not hand back " + picks + ": " + e);
        }
        say("other app answers " + action + " with " + (code == Activity.RESULT_OK ? picks : "cancel"));
        // Picks are used once, whatever the answer.
        picks.clear();
        // The result goes to the newest open screen.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                shadowOf(activity).receiveResult(request, code, data);
                break;
            }
        }
        return true;
    }

    private WebView currentWebView() {
        // The newest open screen with a page on screen wins.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i);
            if (activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            WebView found = findWebView(activity.getWindow().getDecorView());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The WebView on the screen in that view's tree (shown, and inside its window: not a page kept aside off screen), or null. */
    public static WebView findWebView(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The page must lie inside the window's bounds, so a page placed off screen, as a pager
        // keeps its other pages, is skipped.
        if (view instanceof WebView && view.isShown() && at[0] >= 0 && at[0] < view.getRootView().getWidth()
                && at[1] >= 0 && at[1] < view.getRootView().getHeight()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void printScripts() {
        while (printedScripts < SCRIPTS.size()) {
            say("app -> page: " + SCRIPTS.get(printedScripts++));
        }
    }

    /** Prints what the user sees now: the top screen with its page, and the dialog over it. */
    private void onScreen() {
        Activity top = topScreen();
        WebView page = top == null ? null : findWebView(top.getWindow().getDecorView());
        Dialog dialog = topDialog();
        say("on the screen: " + (top == null ? "no screen of the app" : top.getClass().getName() + " " + texts(top.getWindow().getDecorView()))
                + (page != null ? ", page " + page.getUrl() : "") + (dialog != null ? ", dialog " + texts(dialog.getWindow().getDecorView()) : ""));
    }

    private void screen() {
        printScripts();
        // This covers every screen since start or the last restart, with its state.
        for (Activity activity : screens) {
            String state = activity.isDestroyed() ? "destroyed" : activity.isFinishing() ? "finishing" : "open";
            say("screen " + activity.getClass().getName() + " [" + state + "]"
                    + (state.equals("open") ? " shows " + texts(activity.getWindow().getDecorView()) : ""));
            if (state.equals("open")) {
                say("  status bar " + (com.blankj.utilcode.util.BarUtils.isStatusBarVisible(activity) ? "shown" : "hidden (full screen)")
                        + (com.blankj.utilcode.util.BarUtils.isStatusBarLightMode(activity) ? ", dark icons" : ", light icons"));
            }
            WebView webView = findWebView(activity.getWindow().getDecorView());
            if (webView != null && !activity.isDestroyed()) {
                say("  page " + webView.getUrl() + " title " + webView.getTitle());
            }
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            say("dialog " + texts(dialog.getWindow().getDecorView()));
        }
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            say("toast " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views hide their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void say(String line) {
        System.out.println("[AppHost] " + line);
    }
}

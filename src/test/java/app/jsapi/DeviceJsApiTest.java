/*
 * Exercises the device, permission, network, window, event and app actions of the JS bridge
 * through a live container activity under Robolectric. openPage starts BridgeContainerActivity on
 * a page URL and finds its WebView and the JsBridge registered as "android". call() sends one
 * bridgeInvoke with callback key k1, then scripts() runs the main looper until recorded scripts
 * appear, and the __callback payload is parsed into the {res, data} object. listen() and
 * subscribeEvent register page events whose __fire scripts the tests look for. SDK_INT,
 * targetSdkVersion and the security manager are changed inside try blocks and restored in finally.
 */
package app.jsapi;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.base.service.IDGMediaService;
import com.zendemex.module.bridge.view.BridgeContainerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;


import app.bridge.core.JsBridge;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Map;
import host.AppHost;
import host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The device, permission, network and app JS APIs as a page calls them in the container page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = AppHost.RecordingWebView.class)
public class DeviceJsApiTest {

    /**
     * Kept so tests can drive the page through pause, stop, restart and destroy.
     */
    private ActivityController<BridgeContainerActivity> controller;
    private BridgeContainerActivity page;
    private WebView web;
    /**
     * Typed as JsBridge so tests can call bridgeInvoke, nativeEvent and subscribeEvent directly.
     */
    private JsBridge bridge;

    @Before
    public void openPage() {
        FrameworkFacade.INSTANCE.initOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeContainerActivity.class)
                .putExtra("open_url", "https://app.example/index.html");
        controller = Robolectric.buildActivity(BridgeContainerActivity.class, intent).setup();
        page = controller.get();
        // Runs posted main-thread work so the WebView is attached and its interface registered
        // before the lookups below.
        shadowOf(Looper.getMainLooper()).idle();
        // Searched from the decor view, so the WebView is found wherever the layout puts it.
        web = AppHost.findWebView(page.getWindow().getDecorView());
        bridge = (JsBridge) shadowOf(web).getJavascriptInterface("android");
    }

    /** Closes the page as Android would, so the next test's app starts with no open screen. */
    @After
    public void closePage() {
        // Teardown runs only for a page not yet destroyed, so a page a test already ended is not
        // driven through the lifecycle again.
        if (!page.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the loopers (and the bridge's worker threads) until the page got a script. */
    private String scripts() throws InterruptedException {
        // Waits for at most 100 rounds of idling plus 20 ms, about two seconds, and stops once any
        // script is recorded, since some answers come from worker threads.
        for (int i = 0; i < 100 && AppHost.SCRIPTS.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle delivers anything that the work behind the first script posted after it.
        shadowOf(Looper.getMainLooper()).idle();
        String all = String.join("\n", AppHost.SCRIPTS);
        // Clearing here means each read returns only scripts that arrived since the previous read.
        AppHost.SCRIPTS.clear();
        return all;
    }

    /** One bridgeInvoke; answers the {res, data} the page's callback got. */
    private JSONObject call(String action, String param) throws Exception {
        // Old scripts are cleared so the first recorded script must be this call's answer, which
        // the prefix check then enforces.
        AppHost.SCRIPTS.clear();
        bridge.bridgeInvoke("{\"action\":\"" + action + "\",\"param\":" + param + ",\"callbackKey\":\"k1\"}");
        String script = scripts();
        String prefix = "if(window.dgBridge) {window.dgBridge.__callback(\"k1\", ";
        assertTrue(script, script.startsWith(prefix));
        // The answer ends in ");}": for {"res":"1","data":{"status":1}} the script is the prefix,
        // that object, then ");}", so dropping the prefix and the last three characters leaves the
        // object.
        return new JSONObject(script.substring(prefix.length(), script.length() - 3));
    }

    private static void ok(JSONObject answer) {
        assertEquals(answer.toString(), "1", answer.optString("res"));
    }

    private static void refused(JSONObject answer, String message) {
        // A refusal has res "0" and its reason in data.msg.
        assertEquals("0", answer.optString("res"));
        assertEquals(message, answer.optJSONObject("data").optString("msg"));
    }

    private void listen(String event) {
        AppHost.SCRIPTS.clear();
        // The id equals the name, so the fire scripts the tests look for carry the event name, as
        // in __fire('onDeviceShake', ...).
        bridge.nativeEvent("{\"action\":\"on\",\"id\":\"" + event + "\",\"name\":\"" + event + "\",\"param\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the registration's own answer so only later fires are seen.
        AppHost.SCRIPTS.clear();
    }

    private Intent started() {
        // Robolectric records started activities instead of showing them; this takes the next
        // recorded one off the list, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void clipboardDataWrittenByThePageIsReadBack() throws Exception {
        ok(call("setClipboardData", "{\"data\":\"copied text\"}"));
        assertEquals("copied text", call("getClipboardData", "{}").getJSONObject("data").getString("data"));
    }

    @Test
    public void installStateOfThisAppAndAMissingPackageName() throws Exception {
        // The package asked is the app's own, so it reports installed along with its version name.
        JSONObject data = call("getInstallState", "{\"packageName\":\"com.zendemex.app\"}").getJSONObject("data");
        assertTrue(data.getBoolean("isInstalled"));
        assertEquals("1.0.0", data.getString("versionName"));
        assertFalse(call("getInstallState", "{\"packageName\":\"com.nobody.app\"}").getJSONObject("data").getBoolean("isInstalled"));
        // Without packageName the call is refused with the message shown.
        refused(call("getInstallState", "{}"), "packageName不可为空");
    }

    @Test
    public void checkJsApiTellsRegisteredNamesFromOthers() throws Exception {
        // Each requested name maps to true when it is a registered action and to false otherwise.
        JSONObject data = call("checkJsApi", "{\"jsApiList\":[\"showToast\",\"getNetworkType\",\"noSuchApi\"]}").getJSONObject("data");
        assertTrue(data.getBoolean("showToast"));
        assertTrue(data.getBoolean("getNetworkType"));
        assertFalse(data.getBoolean("noSuchApi"));
        refused(call("checkJsApi", "{}"), "jsApiList 不可为空");
    }

    @Test
    public void phoneCallOpensTheDialerAndSettingsOpenOnlyWhereTheDeviceHasThem() throws Exception {
        // ACTION_DIAL only opens the dialer with a tel: URI built from phoneNumber; the call
        // itself is not placed.
        ok(call("makePhoneCall", "{\"phoneNumber\":\"10086\"}"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // With no activity resolving the app details intent the call is refused; once one is
        // registered for package:com.zendemex.app, the same call succeeds.
        refused(call("openSettingsPage", "{}"), "打开设置失败");
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "AppDetails";
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.parse("package:com.zendemex.app"));
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(details, settings);
        ok(call("openSettingsPage", "{}"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
    }

    @Test
    public void windowActionsSetSecureBrightnessKeepScreenOnAndTheScrollbar() throws Exception {
        ok(call("preventScreenshot", "{}"));
        ok(call("setScreenBrightness", "{\"value\":0.5}"));
        ok(call("setKeepScreenOn", "{\"keepScreenOn\":true}"));
        // FLAG_SECURE from preventScreenshot and FLAG_KEEP_SCREEN_ON from setKeepScreenOn are bits
        // in the same flags word.
        int flags = page.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0.5, call("getScreenBrightness", "{}").getJSONObject("data").getDouble("value"), 0.001);

        ok(call("hideScrollbar", "{}"));
        assertFalse(web.isVerticalScrollBarEnabled());
        ok(call("showScrollbar", "{}"));
        assertTrue(web.isVerticalScrollBarEnabled());
    }

    @Test
    public void checkPermissionsReportsGrantedDeniedMissingHardwareAndUnknown() throws Exception {
        // Only the microphone permission is granted, so Microphone reports 1, Location 2 for not
        // granted, Camera 3 for missing hardware and the unknown name Foo -1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        JSONObject result = call("checkPermissions", "{\"checkList\":[\"Microphone\",\"Location\",\"Camera\",\"Foo\"]}")
                .getJSONObject("data").getJSONObject("checkResult");
        assertEquals(1, result.getInt("Microphone"));
        assertEquals(2, result.getInt("Location"));
        assertEquals(3, result.getInt("Camera"));
        assertEquals(-1, result.getInt("Foo"));
        refused(call("checkPermissions", "{}"), "checkList is null or empty");
    }

    @Test
    public void requestPermissionAsksTheSystemDialogAndAnswersUnknownNamesAndPhotosWithoutAsking() throws Exception {
        // Foo gets -1 and ReadPhotos gets 1 at once, with no permission screen.
        assertEquals(-1, call("requestPermission", "{\"name\":\"Foo\"}").getJSONObject("data").getInt("status"));
        assertEquals(1, call("requestPermission", "{\"name\":\"ReadPhotos\"}").getJSONObject("data").getInt("status"));

        AppHost.SCRIPTS.clear();
        // Sent without call() because the answer only comes after the permission screen returns.
        bridge.bridgeInvoke("{\"action\":\"requestPermission\",\"param\":{\"name\":\"Location\"},\"callbackKey\":\"k1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // blankj's permission screen asks the system, the user allows
        Activity asker = Robolectric.buildActivity(UtilsTransActivity.class, started()).setup().get();
        String[] asked = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked));
        // Granting in the shadow and then delivering a granted result stands for the user
        // allowing, which makes the bridge answer k1 with status 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        asker.onRequestPermissionsResult(shadowOf(asker).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(scripts().contains("__callback(\"k1\", {\"res\":\"1\",\"data\":{\"status\":1}})"));
    }

    @Test
    public void belowAndroidQThePhotoGroupsCheckAndAskTheStoragePermission() throws Exception {
        // SDK_INT and targetSdkVersion are saved here and restored in finally, since both are
        // shared with every later test in this JVM.
        int sdk = Build.VERSION.SDK_INT;
        int target = page.getApplicationInfo().targetSdkVersion;
        // an Android 9 device; the app targets 34, as the build does
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        page.getApplicationInfo().targetSdkVersion = 34;
        try {
            JSONObject result = call("checkPermissions", "{\"checkList\":[\"ReadPhotos\",\"WritePhotos\"]}")
                    .getJSONObject("data").getJSONObject("checkResult");
            // Under these settings both photo groups report 2, not granted.
            assertEquals(2, result.getInt("ReadPhotos"));
            assertEquals(2, result.getInt("WritePhotos"));

            AppHost.SCRIPTS.clear();
            bridge.bridgeInvoke("{\"action\":\"requestPermission\",\"param\":{\"name\":\"WritePhotos\"},\"callbackKey\":\"k1\"}");
            shadowOf(Looper.getMainLooper()).idle();
            // No answer yet: the bridge waits for the permission screen instead of answering.
            assertTrue(AppHost.SCRIPTS.isEmpty());
            Activity asker = Robolectric.buildActivity(UtilsTransActivity.class, started()).setup().get();
            // For WritePhotos only WRITE_EXTERNAL_STORAGE is asked.
            assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    Arrays.asList(shadowOf(asker).getLastRequestedPermission().requestedPermissions));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            page.getApplicationInfo().targetSdkVersion = target;
        }
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network reports "wifi"; with no active network the next call expects
        // "none".
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", call("getNetworkType", "{}").getJSONObject("data").getString("networkType"));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("none", call("getNetworkType", "{}").getJSONObject("data").getString("networkType"));
    }

    @Test
    public void eventBusDeliversATriggerToItsSubscribersUntilTheyLeave() throws Exception {
        // s_1 is the subscriber id; a trigger's post object reaches it as eventData in
        // __fire('s_1', ...).
        bridge.subscribeEvent("{\"action\":\"on\",\"id\":\"s_1\",\"name\":\"cartChanged\"}");
        // Discards the answer to the subscription.
        scripts();
        bridge.subscribeEvent("{\"action\":\"trigger\",\"name\":\"cartChanged\",\"post\":{\"count\":3}}");
        assertTrue(scripts().contains("__fire('s_1', {\"eventData\":{\"count\":3}})"));
        // An empty name is refused through the subscriber id s_2, used as the callback key.
        bridge.subscribeEvent("{\"action\":\"on\",\"id\":\"s_2\",\"name\":\"\"}");
        assertTrue(scripts().contains("__callback(\"s_2\", {\"res\":\"0\",\"data\":{\"msg\":\"name不可为空\""));

        // off goes by name, so after it a trigger of cartChanged fires no script at all.
        bridge.subscribeEvent("{\"action\":\"off\",\"name\":\"cartChanged\"}");
        scripts();
        bridge.subscribeEvent("{\"action\":\"trigger\",\"name\":\"cartChanged\",\"post\":{\"count\":4}}");
        assertFalse(scripts().contains("__fire"));
    }

    @Test
    public void theAppGoingToTheBackgroundAndBackFiresTheAppStatusEvents() throws Exception {
        // blankj counts started screens in one object for the whole JVM: screens that earlier tests
        // left started stay counted, so only this page is counted here
        Field instance = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object screens = instance.get(null);
        for (String field : new String[]{"mForegroundCount", "mConfigCount"}) {
            Field count = screens.getClass().getDeclaredField(field);
            count.setAccessible(true);
            // The counts become one started screen and no pending configuration change, so this
            // page's stop is seen against a count of one.
            count.setInt(screens, field.equals("mForegroundCount") ? 1 : 0);
        }
        // Both app status events are registered before the page leaves the foreground.
        listen("onAppEnterBackground");
        listen("onAppEnterForeground");
        // Stopping the only counted screen sends the app to the background; restarting and
        // resuming brings it back.
        controller.pause().stop();
        assertTrue(scripts().contains("__fire('onAppEnterBackground', {\"eventData\":{\"isViewAppear\":true}})"));
        controller.restart().resume();
        assertTrue(scripts().contains("__fire('onAppEnterForeground', {\"eventData\":{\"isViewAppear\":true}})"));
    }

    @Test
    public void systemInfoReportsTheDeviceTheAppAndWhatThePageSent() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096L << 20 is 4,294,967,296 bytes and 1536L << 20 is 1,610,612,736; the expected 4096
        // and 1536 show memory is reported in whole mebibytes.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1536L << 20;
        shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The carrier name expected below is what the API reports for this SIM operator code.
        shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        JSONObject info = call("getSystemInfo", "{\"jsVersion\":\"2.3.1\"}").getJSONObject("data");
        assertEquals(4096, info.getInt("totalMemory"));
        assertEquals(1536, info.getInt("freeMemory"));
        assertEquals("中国电信", info.getString("carrier"));
        assertEquals("Android 15", info.getString("system"));
        assertEquals("1.0.0", info.getString("clientVersion"));
        assertEquals("en-US", info.getString("language"));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density, info.getDouble("pixelRatio"), 0.001);
        assertEquals("official", info.getString("channel"));
        assertEquals("2.3.1", info.getString("jsVersion"));
        assertFalse(info.getString("deviceId").isEmpty());
        // No location permission is granted in this test, so locationAuthorized is false.
        assertFalse(info.getBoolean("locationAuthorized"));
    }

    @Test
    public void exportLogsCopiesOrZipsTheModuleLogsIntoTheDocumentsCacheAndSharesThem() throws Exception {
        // the media service keeps the folders of the app it served first: this test's app gets its own
        Field services = DGServiceManager.class.getDeclaredField("instances");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).remove(IDGMediaService.class);
        DGServiceManager.requiredGet(IDGMediaService.class);
        Thread.sleep(300); // its start makes the media dirs in the background
        // The refusal names the module in upper case, and "gmca" in lower case is accepted below,
        // so module names match regardless of case.
        refused(call("exportLogs", "{\"module\":\"xyz\"}"), "不支持module: XYZ");
        File log = new File(page.getFilesDir(), "smf.log");
        // Before the log file exists, the answer's msg names the missing file.
        assertTrue(call("exportLogs", "{\"module\":\"gmca\"}").getJSONObject("data").getString("msg").contains("smf.log]不存在"));
        Files.write(log.toPath(), "signed".getBytes());
        // With the file present and needShare true, it is copied under Documents and a share
        // chooser is started.
        String path = call("exportLogs", "{\"module\":\"GMCA\",\"needShare\":true}").getJSONObject("data").getString("path");
        assertTrue(path, path.endsWith("/Documents/smf.log"));
        Intent chooser = started();
        assertEquals("国脉CA日志", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the share intent; its EXTRA_STREAM URI reads back exactly the bytes
        // written to smf.log.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = page.getContentResolver().openInputStream(shared)) {
            assertEquals("signed", new String(in.readAllBytes()));
        }

        // This module's logs are a folder, so its export is a zip under Documents; without
        // needShare no activity is started.
        File app = new File(page.getFilesDir(), "HWCloudLink/App/app.log");
        app.getParentFile().mkdirs();
        Files.write(app.toPath(), "joined".getBytes());
        path = call("exportLogs", "{\"module\":\"HWCloudLink\"}").getJSONObject("data").getString("path");
        assertTrue(path, path.endsWith("/Documents/HWCloudLinkLog.zip"));
        assertNull(started());
    }

    @Test
    public void appEnterBackgroundOpensTheLauncherAndAppExitClosesEveryScreenAndEndsTheProcess() throws Exception {
        // appEnterBackground starts the home screen intent rather than finishing the page.
        ok(call("appEnterBackground", "{}"));
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

        SecurityManager none = System.getSecurityManager();
        // A security manager that allows everything but exit turns System.exit into an
        // AppHost.AppExit, so the test JVM keeps running; the previous manager is put back in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new AppHost.AppExit(status);
            }
        });
        try {
            call("appExit", "{}");
            fail("the process did not end");
        } catch (AppHost.AppExit exit) {
            // The message records exit status 0.
            assertEquals("System.exit(0)", exit.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
        // appExit also finished the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aShakeOfTheDeviceFiresOnDeviceShake() throws Exception {
        SensorManager sensors = (SensorManager) page.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before listen, so it exists when the shake listener is
        // registered.
        shadow.addSensor(accelerometer);
        listen("onDeviceShake");
        // Eight readings 50 ms apart, from 0 to 350 ms of sensor time, each with 20 m/s² on x on
        // top of 9.8 on z.
        for (int i = 0; i < 8; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{20f, 0f, 9.8f}).setTimestamp(i * 50_000_000L).build());
        }
        assertTrue(scripts().contains("__fire('onDeviceShake'"));
    }

}

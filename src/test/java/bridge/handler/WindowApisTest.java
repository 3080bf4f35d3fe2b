/*
 * Checks window, tab, orientation, badge and screenshot actions called from container pages
 * through the WebView's "android" bridge interface. open builds a container and idles it. call
 * finds the page fragment in the given activity, sends the request by reflection, then advances
 * main-looper time. answer parses the payload of the last recorded callback script.
 * AppHost.SCRIPTS is cleared only in setup, so each check relies on the newest script being the
 * answer to the last call.
 */
package bridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.livebus.LiveEventBus;
import com.zendemex.module.bridge.view.BridgeContainerActivity;
import com.zendemex.module.bridge.view.BridgeHomePageActivity;
import com.zendemex.module.bridge.view.BridgeWebViewFragment;
import com.zendemex.module.model.bridge.BridgeHomeBubbleBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Window, tab, orientation and screenshot APIs called from a container page, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = AppHost.RecordingWebView.class)
public class WindowApisTest {

    private BridgeContainerActivity first;

    @Before
    public void openPage() {
        FrameworkFacade.INSTANCE.initOnce();
        // The first window that every test starts from.
        first = open(new Intent(RuntimeEnvironment.getApplication(), BridgeContainerActivity.class)
                .putExtra("open_url", "https://app.example/first.html"));
        AppHost.SCRIPTS.clear();
    }

    private static BridgeContainerActivity open(Intent intent) {
        BridgeContainerActivity activity = Robolectric.buildActivity(BridgeContainerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void call(Activity activity, String action, String param) throws Exception {
        BridgeWebViewFragment page = null;
        // The last BridgeWebViewFragment of the activity is used as the page.
        for (Fragment fragment : ((BridgeContainerActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BridgeWebViewFragment) {
                page = (BridgeWebViewFragment) fragment;
            }
        }
        Object bridge = ((ShadowWebView) shadowOf((WebView) page.sourceView())).getJavascriptInterface("android");
        String json = new JSONObject().put("action", action).put("param", new JSONObject(param)).put("callbackKey", "k").toString();
        // onScreenshot is a subscription, so it goes through nativeEvent with the param object
        // itself; every other action goes through bridgeInvoke, wrapped with callbackKey "k".
        bridge.getClass().getMethod(action.equals("onScreenshot") ? "nativeEvent" : "bridgeInvoke", String.class)
                .invoke(bridge, action.equals("onScreenshot") ? new JSONObject(param).toString() : json);
        idle();
        // Advancing 300 ms runs delayed main-thread work that a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    private static JSONObject answer() throws Exception {
        // Throws when no script was recorded, so an action that sent no answer fails the test
        // here.
        String script = AppHost.SCRIPTS.get(AppHost.SCRIPTS.size() - 1);
        // From __callback("k", {"res":"1"});} this takes {"res":"1"}, keeping the opening brace.
        return new JSONObject(script.substring(script.indexOf(", {") + 2, script.lastIndexOf(");}")));
    }

    @Test
    public void openWindowListsAndClosesWindows() throws Exception {
        call(first, "openWindow", "{\"url\":\"\"}");
        // An empty url is refused with errCode 10002.
        assertEquals(10002, answer().getJSONObject("data").getInt("errCode"));

        call(first, "openWindow", "{\"url\":\"https://app.example/second.html\",\"firstShowOrientation\":\"landscape-left\"}");
        // The new container is not launched automatically: its intent is read from the shadow
        // application and opened by hand below.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://app.example/second.html", next.getStringExtra("open_url"));
        assertEquals("landscape-left", next.getStringExtra("page_orientation"));
        assertEquals("1", answer().getString("res"));

        BridgeContainerActivity second = open(next);
        call(second, "getCurrentWindows", "{}");
        // The list holds both open pages, oldest first, and the serialized array shows each slash
        // escaped.
        assertEquals("[\"https:\\/\\/app.example\\/first.html\",\"https:\\/\\/app.example\\/second.html\"]",
                answer().getJSONObject("data").getJSONArray("currentWindows").toString());

        // Level 1 closes only the calling window.
        call(second, "closeWindow", "{\"level\":1}");
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void switchTabOpensTheHomeOnThatTab() throws Exception {
        call(first, "switchTab", "{\"tag\":\"mine\"}");
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // switchTab starts the home activity with the tag as its tab_tag extra.
        assertEquals(BridgeHomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("mine", home.getStringExtra("tab_tag"));
    }

    @Test
    public void screenOrientationIsSetOnTheContainer() throws Exception {
        call(first, "setupScreenOrientation", "{\"orientation\":\"landscape-right\"}");
        // landscape-right maps to reverse landscape, and the page's orientation following is
        // switched off.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, first.getRequestedOrientation());
        assertFalse(first.getOrientationEnabled());

        call(first, "setupScreenOrientation", "{}");
        assertEquals(10002, answer().getJSONObject("data").getInt("errCode"));
    }

    @Test
    public void tabBarBadgeIsPostedToTheHome() throws Exception {
        List<BridgeHomeBubbleBean> posted = new ArrayList<>();
        Observer<BridgeHomeBubbleBean> observer = posted::add;
        // observeForever needs no lifecycle owner, so every bean posted to the bus is recorded.
        LiveEventBus.get("bridge_home_bubble").observeForever((Observer) observer);
        call(first, "showTabBarBadge", "{\"tag\":\"mine\",\"text\":\"3\"}");
        call(first, "hideTabBarBadge", "{\"tag\":\"mine\"}");
        // Show and hide each post one bean; only the fields of the show bean are checked.
        assertEquals(2, posted.size());
        assertEquals("mine", posted.get(0).getTag());
        assertEquals("3", posted.get(0).getText());
        assertTrue(posted.get(0).isShowRedPoint());
    }

    @Test
    public void newMediaImageFiresOnScreenshot() throws Exception {
        call(first, "onScreenshot", "{\"action\":\"on\",\"id\":\"e_shot\",\"name\":\"onScreenshot\"}");
        // The screenshot watcher reacts to a change notified on the external images URI, and the
        // 300 ms advance lets its handling run.
        first.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // The registered listener e_shot is fired with an empty object.
        assertEquals("if(window.dgBridge) {window.dgBridge.__fire('e_shot', {});}",
                AppHost.SCRIPTS.get(AppHost.SCRIPTS.size() - 1));
    }
}

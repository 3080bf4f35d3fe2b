/*
 * Drives the storage actions of the JS bridge the way a page would. Each test opens the container
 * activity on a page URL, takes the object registered under "android" from the shadow WebView, and
 * sends JSON messages to its bridgeInvoke method. Answers come back as scripts recorded in
 * AppHost.SCRIPTS; call() finds the one holding its own callback key and parses it into the {res,
 * data} object the page would get. The tests cover per-user, public, session and app-group values,
 * the empty-key refusal, clearCache, and the login and logout events posted on LiveEventBus.
 */
package app.bridge.event.media;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.livebus.LiveEventBus;
import com.zendemex.module.bridge.view.BridgeContainerActivity;
import com.zendemex.module.bridge.view.BridgeWebViewFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import host.AppHost;
import host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The storage JS APIs as the page calls them through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = AppHost.RecordingWebView.class)
public class StorageBridgeTest {

    /**
     * Kept untyped and reached by reflection in call(), so all the test needs from it is a public
     * bridgeInvoke(String).
     */
    private Object bridge;
    /**
     * Counts calls within one test so every call gets its own key, cb_1, cb_2 and so on; SCRIPTS
     * is not cleared between calls, so the unique key is what tells one answer from another.
     */
    private int calls;

    @Before
    public void openPage() {
        FrameworkFacade.INSTANCE.initOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeContainerActivity.class)
                .putExtra("open_url", "https://a.example/page.html");
        BridgeContainerActivity activity = Robolectric.buildActivity(BridgeContainerActivity.class, intent).setup().get();
        // Runs the posted main-thread work so the fragment and its WebView exist before the loop
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BridgeWebViewFragment) {
                WebView webView = (WebView) ((BridgeWebViewFragment) fragment).sourceView();
                bridge = ((ShadowWebView) shadowOf(webView)).getJavascriptInterface("android");
            }
        }
        // Drops the scripts the page load produced, so only answers to this test's calls are
        // scanned.
        AppHost.SCRIPTS.clear();
    }

    /** Sends one call as the page does and waits for the app's answer. */
    private JSONObject call(String action, String param) throws Exception {
        String key = "cb_" + (++calls);
        // For action getSessionGlobalData, param {"key":"step"} and key cb_1 this builds
        // {"action":"getSessionGlobalData","param":{"key":"step"},"callbackKey":"cb_1"}; param is
        // spliced in raw, so it must already be valid JSON.
        String message = "{\"action\":\"" + action + "\",\"param\":" + param + ",\"callbackKey\":\"" + key + "\"}";
        bridge.getClass().getMethod("bridgeInvoke", String.class).invoke(bridge, message);
        // Polls for at most 250 rounds of idling plus a 20 ms sleep, about five seconds, since
        // some actions answer from background threads.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String script : AppHost.SCRIPTS) {
                if (script.contains("\"" + key + "\"")) {
                    // An answer script holds the key, then ", {" and the object, and ends in
                    // ");}"; the substring starts at the "{" two characters into the match and
                    // stops before ");}", leaving only the JSON object.
                    return new JSONObject(script.substring(script.indexOf(", {") + 2, script.lastIndexOf(");}")));
                }
            }
            Thread.sleep(20);
        }
        // On timeout the names and stacks of all live threads go into the failure message, to show
        // where the answer got stuck.
        StringBuilder threads = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            threads.append(e.getKey().getName()).append('\n');
            for (StackTraceElement el : e.getValue()) {
                threads.append("  ").append(el).append('\n');
            }
        }
        fail("no answer to " + message + "\n" + threads);
        // fail always throws, so this return is never reached; it only satisfies the declared
        // return type.
        return null;
    }

    @Test
    public void localPublicAndSessionDataRoundTripAsJsonPerUser() throws Exception {
        call("setLocalGlobalData", "{\"key\":\"token\",\"data\":{\"v\":\"a\",\"n\":1},\"uid\":\"alice\"}");
        call("setLocalGlobalData", "{\"key\":\"token\",\"data\":\"b\",\"uid\":\"bob\"}");
        call("setLocalGlobalData", "{\"key\":\"theme\",\"data\":\"dark\",\"public\":true}");
        call("setSessionGlobalData", "{\"key\":\"step\",\"data\":[1,2]}");
        // alice and bob wrote the same key, so each reading back its own value shows values are
        // kept per uid; alice's object comes back as an object, not a string.
        assertEquals("{\"v\":\"a\",\"n\":1}", call("getLocalGlobalData", "{\"key\":\"token\",\"uid\":\"alice\"}").getJSONObject("data").get("data").toString());
        assertEquals("b", call("getLocalGlobalData", "{\"key\":\"token\",\"uid\":\"bob\"}").getJSONObject("data").get("data"));
        assertEquals("dark", call("getLocalGlobalData", "{\"key\":\"theme\",\"public\":true}").getJSONObject("data").get("data"));
        assertEquals("[1,2]", call("getSessionGlobalData", "{\"key\":\"step\"}").getJSONObject("data").get("data").toString());
        // An empty key is refused with res "0" and error code 10012 in data.
        JSONObject noKey = call("getLocalGlobalData", "{\"key\":\"\"}");
        assertEquals("0", noKey.getString("res"));
        assertEquals(10012, noKey.getJSONObject("data").getInt("errCode"));
    }

    @Test
    public void appGroupDataComesBackParsedAndClearCacheDropsLocalData() throws Exception {
        // The value is sent as a JSON string; the next read gets it back parsed, as an object
        // named after the key.
        call("setAppGroupData", "{\"key\":\"team\",\"data\":\"{\\\"size\\\":3}\"}");
        assertEquals(3, call("getAppGroupData", "{\"key\":\"team\"}").getJSONObject("data").getJSONObject("team").getInt("size"));
        // Without a key the read is refused.
        assertEquals("0", call("getAppGroupData", "{}").getString("res"));

        call("setLocalGlobalData", "{\"key\":\"token\",\"data\":\"x\"}");
        Thread.sleep(300); // the database write runs in the background; a clear must not overtake it
        assertEquals("1", call("clearCache", "{}").getString("res"));
        Thread.sleep(300); // so does the clearing
        assertEquals("0", call("getLocalGlobalData", "{\"key\":\"token\"}").getString("res"));
    }

    @Test
    public void loginSetsTheUserAndLogoutClearsTheUserData() throws Exception {
        // The login event sets the current user, so the following set without a uid is stored
        // under carol.
        LiveEventBus.get("bridge_auth_login").post("carol");
        shadowOf(Looper.getMainLooper()).idle();
        call("setLocalGlobalData", "{\"key\":\"cart\",\"data\":2}");
        assertEquals(2, call("getLocalGlobalData", "{\"key\":\"cart\",\"uid\":\"carol\"}").getJSONObject("data").getInt("data"));

        LiveEventBus.get("bridge_auth_logout").post(true);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300); // the clearing runs in the background
        assertEquals("0", call("getLocalGlobalData", "{\"key\":\"cart\",\"uid\":\"carol\"}").getString("res"));
    }
}

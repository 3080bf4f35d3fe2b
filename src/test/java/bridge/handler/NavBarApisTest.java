/*
 * Checks the navigation bar and status bar actions of a container page against what is drawn and
 * laid out. Native graphics mode lets pixel render the DGNavigationBar into a bitmap and read real
 * colours. openPage builds the container, finds its BridgeWebViewFragment and nav bar, and clears
 * the recorded scripts. call invokes a bridge method on the WebView's "android" interface by
 * reflection and parses the callback payload from the last script.
 */
package bridge.handler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.BarUtils;
import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.uikit.DGNavigationBar;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import host.AppHost;
import host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nav bar and status bar APIs called from a container page, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = AppHost.RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavBarApisTest {

    private BridgeContainerActivity activity;
    private BridgeWebViewFragment page;
    private DGNavigationBar navBar;

    @Before
    public void openPage() {
        FrameworkFacade.INSTANCE.initOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeContainerActivity.class)
                .putExtra("open_url", "https://app.example/nav.html");
        activity = Robolectric.buildActivity(BridgeContainerActivity.class, intent).setup().get();
        idle();
        // If several BridgeWebViewFragments are attached, the last one in the list is kept.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BridgeWebViewFragment) {
                page = (BridgeWebViewFragment) fragment;
            }
        }
        navBar = page.getNavigationBar();
        AppHost.SCRIPTS.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject call(String method, String action, String param) throws Exception {
        // The interface object is used through reflection, so the test needs only the method name,
        // bridgeInvoke or nativeEvent, and not the bridge's type.
        Object bridge = ((ShadowWebView) shadowOf((WebView) page.sourceView())).getJavascriptInterface("android");
        // nativeEvent takes the caller's JSON as it is and ignores action; any other method gets a
        // request wrapping action, param and callbackKey "k".
        String json = method.equals("nativeEvent") ? param
                : new JSONObject().put("action", action).put("param", new JSONObject(param)).put("callbackKey", "k").toString();
        bridge.getClass().getMethod(method, String.class).invoke(bridge, json);
        idle();
        // Only the last recorded script counts; when there is none, the empty string yields a null
        // answer.
        String script = AppHost.SCRIPTS.isEmpty() ? "" : AppHost.SCRIPTS.get(AppHost.SCRIPTS.size() - 1);
        // The payload is cut from just after ", " up to the final ");}", keeping its opening
        // brace: __callback("k", {"res":"1"});} gives {"res":"1"}. A fired event, which has no
        // __callback, also yields null.
        return script.contains("__callback") ? new JSONObject(script.substring(script.indexOf(", {") + 2, script.lastIndexOf(");}"))) : null;
    }

    /** The colour the nav bar paints at (x, y). */
    private int pixel(int x, int y) {
        // The bitmap has the nav bar's laid-out size, so x and y are in nav bar pixels and must
        // lie inside it.
        Bitmap bitmap = Bitmap.createBitmap(navBar.getWidth(), navBar.getHeight(), Bitmap.Config.ARGB_8888);
        navBar.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void statusBarColourTintAndFullScreenFollowThePage() throws Exception {
        assertTrue("the web page has room below the nav bar", ((View) page.sourceView().getParent()).getHeight() > 0);
        // Before any call the status bar is in light mode, meaning dark icons.
        assertTrue("dark icons for the default dark tint", BarUtils.isStatusBarLightMode(activity));
        JSONObject answer = call("bridgeInvoke", "setNavbarAttributes",
                "{\"statusColor\":\"#FF0000\",\"statusBarStyle\":\"#FFFFFF\",\"fullScreen\":true}");
        assertEquals("1", answer.getString("res"));
        // Row 2 lies in the status-bar area at the top of the nav bar, which is painted with
        // statusColor.
        assertEquals(0xFFFF0000, pixel(5, 2));
        // A white statusBarStyle turns light mode off, giving light icons, and fullScreen hides
        // the status bar.
        assertFalse("light icons for a white tint", BarUtils.isStatusBarLightMode(activity));
        assertFalse(BarUtils.isStatusBarVisible(activity));

        // setNavigationBarColor: one background for the nav bar and its status bar, one front colour
        call("bridgeInvoke", "setNavigationBarColor", "{\"frontColor\":\"#000000\",\"backgroundColor\":\"#2266AA\"}");
        assertEquals(0xFF2266AA, pixel(5, 2));
        // Sampling just below the status bar height checks that the bar body gets the same
        // background.
        assertEquals(0xFF2266AA, pixel(5, navBar.getStatusBarHeight() + 2));
        assertEquals(0xFF000000, navBar.getTitleText().getCurrentTextColor());
        // A black frontColor sets the title colour and puts the status bar back into light mode.
        assertTrue(BarUtils.isStatusBarLightMode(activity));
    }

    @Test
    public void leftItemsTakeThePageSizesAndTintReportThemAndTapsReachThePage() throws Exception {
        call("bridgeInvoke", "setNavigationBarColor", "{\"frontColor\":\"#2266AA\",\"backgroundColor\":\"#FFFFFF\"}");
        call("bridgeInvoke", "setNavbarAttributes", "{\"navBarButtonFontSize\":20,\"customItemSpacing\":30,\"closeItemSpacing\":12}");
        // Registers the page's listener e_left for left-item taps; nativeEvent sends no callback,
        // so the return value is not used.
        call("nativeEvent", null, "{\"action\":\"on\",\"id\":\"e_left\",\"name\":\"onNavBarLeftItemClick\"}");
        // items is a string holding a JSON array rather than an array, hence the escaped quotes.
        call("bridgeInvoke", "setNavBarLeftItems", "{\"items\":\"[{\\\"tag\\\":\\\"menu\\\",\\\"title\\\":\\\"Menu\\\"},{\\\"tag\\\":\\\"help\\\",\\\"title\\\":\\\"Help\\\"}]\"}");
        LinearLayout left = navBar.getLeftLinearLayout();
        assertEquals(View.VISIBLE, left.getVisibility());
        TextView menu = (TextView) left.getChildAt(0);
        assertEquals("Menu", menu.getText().toString());
        // The font size is in sp: 20 is scaled by scaledDensity into pixels.
        assertEquals(20f * activity.getResources().getDisplayMetrics().scaledDensity, menu.getTextSize(), 0.01f);
        assertEquals(0xFF2266AA, menu.getCurrentTextColor());
        // Spacing values are compared directly with the layout margins: customItemSpacing 30 on
        // each item's end, closeItemSpacing 12 on the close icon's start.
        assertEquals(30, ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).getMarginEnd());
        assertEquals(12, ((ViewGroup.MarginLayoutParams) navBar.getCloseIcon().getLayoutParams()).getMarginStart());

        left.getChildAt(1).performClick();
        idle();
        // Tapping the second item fires e_left with that item's tag and title as eventData.
        assertEquals("if(window.dgBridge) {window.dgBridge.__fire('e_left', {\"eventData\":{\"tag\":\"help\",\"title\":\"Help\"}});}",
                AppHost.SCRIPTS.get(AppHost.SCRIPTS.size() - 1));

        // navBarDesignSize reports, for the portrait orientation, the spacings set above and the
        // system status bar height.
        JSONObject size = call("bridgeInvoke", "navBarDesignSize", "{}").getJSONObject("data");
        assertEquals("portrait", size.getString("currentOrientation"));
        JSONObject bar = size.getJSONObject("portrait");
        assertEquals(12, bar.getInt("closeItemSpacing"));
        assertEquals(30, bar.getInt("customItemSpacing"));
        assertEquals(BarUtils.getStatusBarHeight(), bar.getInt("statusHeight"));
    }

    @Test
    public void optionMenuIsSetHiddenAndShownAgain() throws Exception {
        // hideMore false keeps the more icon visible beside the items.
        call("bridgeInvoke", "setOptionMenu", "{\"items\":\"[{\\\"tag\\\":\\\"share\\\",\\\"title\\\":\\\"Share\\\"}]\",\"hideMore\":false}");
        LinearLayout right = navBar.getRightLinearLayout();
        assertEquals("Share", ((TextView) right.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, navBar.getMoreIcon().getVisibility());

        call("bridgeInvoke", "hideOptionMenu", "{}");
        assertEquals(View.GONE, right.getVisibility());
        call("bridgeInvoke", "showOptionMenu", "{}");
        assertEquals(View.VISIBLE, right.getVisibility());
        // Showing the menu again keeps the single item rather than adding it a second time.
        assertEquals(1, right.getChildCount());
    }
}

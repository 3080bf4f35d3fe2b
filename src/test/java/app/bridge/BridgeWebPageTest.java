/*
 * Robolectric tests that open BridgeContainerActivity on a URL and locate its
 * BridgeWebViewFragment. They drive the page's side of the bridge by reflectively calling the
 * "android" JavaScript interface or the shadowed WebView clients. Scripts sent back to the page
 * are read from AppHost.SCRIPTS, and most assertions check the latest one. The main looper is
 * idled after each call because answers and UI changes arrive as posted work.
 */
package app.bridge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page as the app joins it: container, web fragment, JS bridge, registry, handlers, events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = AppHost.RecordingWebView.class)
public class BridgeWebPageTest {

    private org.robolectric.android.controller.ActivityController<BridgeContainerActivity> controller;
    private BridgeContainerActivity activity;
    private BridgeWebViewFragment page;
    private WebView webView;
    private Object bridge;

    /**
     * Runs before each test. initOnce comes before the activity is built, so the bridge is ready
     * when the fragment attaches.
     */
    @Before
    public void openPage() throws Exception {
        // What the consent does: the components (router, modules, Bridge.init) start.
        FrameworkFacade.INSTANCE.initOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeContainerActivity.class)
                .putExtra("open_url", "https://app.example/page.html");
        // setup() drives create, start and resume. Idling afterwards lets the fragment transaction
        // and page load settle before the fragment search.
        controller = Robolectric.buildActivity(BridgeContainerActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // If several fragments match, the last one wins. assertNotNull fails the setup if none was
        // added.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BridgeWebViewFragment) {
                page = (BridgeWebViewFragment) fragment;
            }
        }
        assertNotNull(page);
        webView = (WebView) page.sourceView();
        assertEquals("https://app.example/page.html", webView.getUrl());
        bridge = ((ShadowWebView) shadowOf(webView)).getJavascriptInterface("android");
        assertNotNull(bridge);
        // Scripts sent while the page opened are cleared, so lastScript and the index-based checks
        // see only the test's own output.
        AppHost.SCRIPTS.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the named single-String method by reflection, as the page would, then idles so posted
     * answers arrive.
     */
    private void page(String method, String json) throws Exception {
        Method m = bridge.getClass().getMethod(method, String.class);
        m.invoke(bridge, json);
        idle();
    }

    private String lastScript() {
        // Throws IndexOutOfBoundsException if no script was sent.
        return AppHost.SCRIPTS.get(AppHost.SCRIPTS.size() - 1);
    }

    @Test
    public void pageLoadInjectsTheBridgeAndTheRegisteredFunctions() {
        // Firing onPageFinished by hand triggers injection. Five scripts are expected in order:
        // the bridge stub, the ready event, the callback helper, the registered function list and
        // the init call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        List<String> scripts = new ArrayList<>(AppHost.SCRIPTS);
        assertTrue(scripts.get(0).contains("window.android.bridgeInvoke"));
        assertTrue(scripts.get(1).contains("dgBridgeReady"));
        // the asset keeps its lines, so a // comment at a line's end ends there
        assertTrue(scripts.get(1).startsWith(";(function() {\n  document.addEventListener("));
        assertTrue(scripts.get(2).contains("__callback"));
        assertTrue(scripts.get(3).contains("\"setNavigationBarTitle\""));
        assertTrue(scripts.get(4).contains("window.dgBridge.init()"));
        assertTrue(webView.getSettings().getUserAgentString().endsWith("DGBridge/1.1.0"));
        assertTrue(Bridge.isInitialized());
    }

    @Test
    public void callReachesTheHandlerAndAnswersThePage() throws Exception {
        page("bridgeInvoke", "{\"action\":\"setNavigationBarTitle\",\"param\":{\"title\":\"Orders\",\"titleColor\":\"#FF0000\"},\"callbackKey\":\"cbk_1\"}");
        // A success answer has res "1" and empty data. The title colour #FF0000 must show as
        // opaque red, 0xFFFF0000.
        assertEquals("if(window.dgBridge) {window.dgBridge.__callback(\"cbk_1\", {\"res\":\"1\",\"data\":{}});}", lastScript());
        DGNavigationBar navBar = page.getNavigationBar();
        assertEquals("Orders", navBar.getTitleText().getText().toString());
        assertEquals(0xFFFF0000, navBar.getTitleText().getCurrentTextColor());

        // An unregistered action still gets an answer, with res "0" and errCode 10004.
        page("bridgeInvoke", "{\"action\":\"noSuchApi\",\"param\":{},\"callbackKey\":\"cbk_2\"}");
        JSONObject answer = answerOf(lastScript());
        assertEquals("0", answer.getString("res"));
        assertEquals(10004, answer.getJSONObject("data").getInt("errCode"));
    }

    @Test
    public void handlerExceptionAnswers10005() throws Exception {
        // Menu items that are not a JSON list make the converter throw inside the handler.
        page("bridgeInvoke", "{\"action\":\"setNavBarRightItems\",\"param\":{\"items\":\"{oops\"},\"callbackKey\":\"cbk_3\"}");
        JSONObject answer = answerOf(lastScript());
        assertEquals("0", answer.getString("res"));
        // The handler's exception becomes an answer with errCode 10005 instead of reaching the
        // test.
        assertEquals(10005, answer.getJSONObject("data").getInt("errCode"));
    }

    @Test
    public void syncCallAnswersThroughThePrompt() {
        // This subclass records the confirmed value. The prompt message joins the dgBridgeCall
        // prefix with the action name, and the default value carries the param.
        JsPromptResult result = new JsPromptResult(null) {
            @Override
            public void confirm(String value) {
                prompted.add(value);
            }
        };
        boolean handled = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "dgBridgeCallhideOptionMenu", "{\"param\":{}}", result);
        // true means the bridge consumed the prompt. The answer arrives synchronously through
        // confirm, so no idle is needed.
        assertTrue(handled);
        assertEquals("{\"res\":\"1\",\"data\":{}}", prompted.get(0));
        assertEquals(View.GONE, page.getNavigationBar().getRightLinearLayout().getVisibility());
    }

    /**
     * Java initializes this field when the test instance is created, before any test method runs,
     * so its place in the source does not matter.
     */
    private final List<String> prompted = new ArrayList<>();

    @Test
    public void navBarTapFiresTheSubscribedNativeEvent() throws Exception {
        // Subscribing with id e_1 makes a later tap fire __fire('e_1', ...), with the item's tag
        // and title as eventData.
        page("nativeEvent", "{\"action\":\"on\",\"id\":\"e_1\",\"name\":\"onNavBarRightItemClick\"}");
        // The items param is itself a JSON string, hence the double escaping.
        page("bridgeInvoke", "{\"action\":\"setNavBarRightItems\",\"param\":{\"items\":\"[{\\\"tag\\\":\\\"share\\\",\\\"title\\\":\\\"Share\\\"}]\"},\"callbackKey\":\"cbk_4\"}");
        View share = find(page.getNavigationBar().getRightLinearLayout(), "Share");
        assertNotNull(share);
        share.performClick();
        idle();
        assertEquals("if(window.dgBridge) {window.dgBridge.__fire('e_1', {\"eventData\":{\"tag\":\"share\",\"title\":\"Share\"}});}", lastScript());

        // After off, the tap still runs but sends no script, which the unchanged SCRIPTS size
        // confirms.
        page("nativeEvent", "{\"action\":\"off\",\"id\":\"e_1\",\"name\":\"onNavBarRightItemClick\"}");
        int sent = AppHost.SCRIPTS.size();
        share.performClick();
        idle();
        assertEquals(sent, AppHost.SCRIPTS.size());
    }

    @Test
    public void lifecycleEventsReachThePage() throws Exception {
        page("nativeEvent", "{\"action\":\"on\",\"id\":\"e_pause\",\"name\":\"onPagePause\"}");
        page("nativeEvent", "{\"action\":\"on\",\"id\":\"e_resume\",\"name\":\"onPageResume\"}");
        // Pausing fires onPagePause with empty data.
        controller.pause();
        idle();
        assertEquals("if(window.dgBridge) {window.dgBridge.__fire('e_pause', {});}", lastScript());
        Bundle args = new Bundle();
        args.putString("from", "second");
        // Arguments updated before resume become the eventData of onPageResume, here from=second.
        page.updateArguments(args);
        controller.resume();
        idle();
        assertEquals("if(window.dgBridge) {window.dgBridge.__fire('e_resume', {\"eventData\":{\"from\":\"second\"}});}", lastScript());
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given string, or
     * null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSONObject answerOf(String script) throws Exception {
        // Takes the JSON payload between the first ", {" and the last ");}". The +2 skips the
        // comma and space, so for __callback("cbk_2", {...});} start points at the opening brace.
        int start = script.indexOf(", {") + 2;
        return new JSONObject(script.substring(start, script.lastIndexOf(");}")));
    }
}

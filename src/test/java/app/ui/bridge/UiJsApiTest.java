/*
 * Drives the UI bridge actions of a container page the way web content would, by calling
 * bridgeInvoke on the JsBridge registered as the WebView's "android" interface. Each test checks
 * both the native UI that appears and the callback script sent back. The recording WebView shadow
 * collects every evaluated script in AppHost.SCRIPTS, which call clears before each request and
 * joins afterwards. find, texts and dialog then walk the resulting views and dialog fragments.
 */
package app.ui.bridge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.uikit.R;
import com.zendemex.module.bridge.view.BridgeContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.bridge.core.JsBridge;
import host.AppHost;
import host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The UI JS APIs as a page calls them through its {@code android} interface in the container page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = AppHost.RecordingWebView.class)
public class UiJsApiTest {

    private BridgeContainerActivity page;
    private JsBridge bridge;

    @Before
    public void openPage() {
        FrameworkFacade.INSTANCE.initOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeContainerActivity.class)
                .putExtra("open_url", "https://app.example/index.html");
        // setup drives the activity through create, start and resume; idling the main looper then
        // lets posted work such as fragment transactions finish before the WebView is looked for.
        page = Robolectric.buildActivity(BridgeContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first shown WebView in the window is taken, and its "android" interface is the
        // bridge object the page would call.
        bridge = (JsBridge) shadowOf(find(page.getWindow().getDecorView(), WebView.class, null)).getJavascriptInterface("android");
        // Scripts produced while the page loaded are dropped so tests see only the answers to
        // their own calls.
        AppHost.SCRIPTS.clear();
    }

    /** Sends one bridgeInvoke and answers the callback script the page got for it. */
    private String call(String action, String param) {
        // Clearing first means the returned string holds only scripts caused by this request; an
        // action that answers later, such as a modal waiting for a tap, returns "" here.
        AppHost.SCRIPTS.clear();
        // Every request uses callbackKey k1, which is why answer hard-codes that key; param is
        // pasted in as raw JSON text, so callers pass an object literal.
        bridge.bridgeInvoke("{\"action\":\"" + action + "\",\"param\":" + param + ",\"callbackKey\":\"k1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("\n", AppHost.SCRIPTS);
    }

    /**
     * Builds the exact callback script the bridge sends for key k1: for data {"res":"1","data":{}}
     * it yields the __callback("k1", ...) call wrapped in the window.dgBridge check.
     */
    private static String answer(String data) {
        return "if(window.dgBridge) {window.dgBridge.__callback(\"k1\", " + data + ");}";
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && view.isShown()
                && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of every shown TextView in depth-first order, parent before children,
     * which fixes the order the dialog assertions expect.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has that tag, as after a dialog was dismissed and its fragment
        // removed.
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void showToastShowsTheTitleAsWrittenWithItsIconAndRefusesAnEmptyTitle() {
        assertEquals(answer("{\"res\":\"1\",\"data\":{}}"), call("showToast", "{\"title\":\"Saved\",\"icon\":\"error\"}"));
        // The shadow keeps every toast shown during the test, so the counts below are cumulative.
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        assertEquals(1, toasts.size());
        View view = toasts.get(0).getView();
        assertEquals("Saved", ((TextView) view.findViewById(R.id.tv_toast)).getText().toString());
        // The "error" icon is checked by the drawable resource the icon's background was created
        // from.
        assertEquals(R.drawable.dg_ui_icon_notify_error,
                shadowOf(view.findViewById(R.id.iv_toast).getBackground()).getCreatedFromResId());

        // An empty title is refused with res 0, a message and errCode 10002, and the toast count
        // stays at one.
        assertEquals(answer("{\"res\":\"0\",\"data\":{\"msg\":\"title 不可为空\",\"errCode\":10002}}"), call("showToast", "{\"title\":\"\"}"));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());

        // A title containing a percent sign is shown unchanged, as the second recorded toast.
        assertEquals(answer("{\"res\":\"1\",\"data\":{}}"), call("showToast", "{\"title\":\"Uploaded 100%\"}"));
        view = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(1).getView();
        assertEquals("Uploaded 100%", ((TextView) view.findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void showLoadingShowsOneLoadingDialogThatHideLoadingCloses() {
        call("showLoading", "{\"title\":\"Loading\",\"desc\":\"Please wait\"}");
        // The second call reuses the single loading dialog: only the new title is shown, and the
        // first call's desc is gone.
        call("showLoading", "{\"title\":\"Still loading\"}");
        Dialog loading = dialog("DGLoadingDialog");
        assertTrue(loading.isShowing());
        assertEquals(List.of("Still loading"), texts(loading.getWindow().getDecorView(), new ArrayList<>()));

        assertEquals(answer("{\"res\":\"1\",\"data\":{}}"), call("hideLoading", "{}"));
        assertNull(page.getSupportFragmentManager().findFragmentByTag("DGLoadingDialog"));
    }

    @Test
    public void showModalShowsTitleContentAndButtonsAndAnswersTheTappedButtonsId() {
        // No script is sent yet, because the answer to showModal waits for a button tap.
        assertEquals("", call("showModal", "{\"title\":\"Delete?\",\"content\":\"It cannot be undone\","
                + "\"buttons\":[{\"id\":\"cancel\",\"text\":\"Cancel\"},{\"id\":\"ok\",\"text\":\"OK\"}]}"));
        Dialog modal = dialog("showModal");
        assertEquals(List.of("Delete?", "It cannot be undone", "Cancel", "OK"),
                texts(modal.getWindow().getDecorView(), new ArrayList<>()));

        // SCRIPTS still holds only what came after the clear inside the last call, so the joined
        // scripts are exactly the answer to this tap.
        find(modal.getWindow().getDecorView(), TextView.class, "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer("{\"res\":\"1\",\"data\":{\"id\":\"ok\"}}"), String.join("\n", AppHost.SCRIPTS));
        assertFalse(modal.isShowing());
    }

    @Test
    public void showImageModalAnswersCloseWhenClosedAndImageWhenTheImageIsTapped() {
        call("showImageModal", "{\"image\":\"file:///android_asset/none.png\"}");
        Dialog modal = dialog("showImageModal");
        // The close button answers with id close.
        modal.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer("{\"res\":\"1\",\"data\":{\"id\":\"close\"}}"), String.join("\n", AppHost.SCRIPTS));

        call("showImageModal", "{\"image\":\"file:///android_asset/none.png\"}");
        // Tapping the banner image answers with id image instead of close.
        dialog("showImageModal").findViewById(R.id.lav_banner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer("{\"res\":\"1\",\"data\":{\"id\":\"image\"}}"), String.join("\n", AppHost.SCRIPTS));

        // Back closes a mask-closable modal: it answers close and its fragment goes
        call("showImageModal", "{\"image\":\"file:///android_asset/none.png\",\"maskClosable\":true}");
        // With maskClosable set, Back dismisses the modal, which sends the close answer and
        // removes the fragment.
        dialog("showImageModal").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer("{\"res\":\"1\",\"data\":{\"id\":\"close\"}}"), String.join("\n", AppHost.SCRIPTS));
        assertNull(page.getSupportFragmentManager().findFragmentByTag("showImageModal"));
    }
}

/*
 * Drives the JavaScript bridge of a container activity, opened on a page URL, the way a page
 * would, and checks cookies, downloads, uploads, the app token and read timeouts against a local
 * MockWebServer. openPage builds the activity, takes the object registered under "android" and
 * then clears the recorded scripts. After that, only scripts caused by the test are searched.
 * Every test speaks through call, which sends a bridgeInvoke with a fresh callback key. It then
 * polls the scripts the recording web view was asked to evaluate until the callback for that key
 * appears. close ends the activity and stops the server.
 */
package app.jsapi.network;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.base.service.IDGMediaService;
import com.zendemex.module.bridge.view.BridgeContainerActivity;
import com.zendemex.module.network.DGOkHttpManager;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.bridge.core.JsBridge;
import host.AppHost;
import host.HostApplication;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's cookies, downloads, uploads and timeouts, as a page in the container calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = AppHost.RecordingWebView.class)
public class PageCookieAndFileTest {

    private final MockWebServer server = new MockWebServer();
    private ActivityController<BridgeContainerActivity> controller;
    private JsBridge bridge;
    /**
     * Counter behind the callback keys (k1, k2, …), so a script answering an earlier call can
     * never match a later call's prefix.
     */
    private int calls;

    @Before
    public void openPage() {
        FrameworkFacade.INSTANCE.initOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeContainerActivity.class)
                .putExtra("open_url", "https://app.example/index.html");
        controller = Robolectric.buildActivity(BridgeContainerActivity.class, intent).setup();
        // Runs what the activity posted to the main looper during setup, so the page and its web
        // view exist before the bridge is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the object the web view exposes to page scripts under the name "android", the same
        // one a page would call.
        bridge = (JsBridge) shadowOf(AppHost.findWebView(controller.get().getWindow().getDecorView())).getJavascriptInterface("android");
        // Without this clear, scripts from page loading would stay in the list and could be seen
        // by the prefix search and the progress checks.
        AppHost.SCRIPTS.clear();
    }

    @After
    public void close() throws Exception {
        // The lifecycle is driven in order, pause then stop then destroy, because
        // ActivityController expects the states in sequence.
        controller.pause().stop().destroy();
        server.shutdown();
    }

    /** One bridgeInvoke; answers the {res, data} its callback got, once the page has it. */
    private JSONObject call(String action, JSONObject param) throws Exception {
        String key = "k" + (++calls);
        bridge.bridgeInvoke(new JSONObject().put("action", action).put("param", param).put("callbackKey", key).toString());
        // An answer script is this prefix, then the {res, data} JSON, then three closing
        // characters; the substring below keeps only the JSON between them.
        String prefix = "if(window.dgBridge) {window.dgBridge.__callback(\"" + key + "\", ";
        // Up to 300 rounds of idling plus a 20 ms sleep, roughly six seconds, because the answer
        // may come from a network thread and then be posted to the main looper.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String script : AppHost.SCRIPTS) {
                if (script.startsWith(prefix)) {
                    return new JSONObject(script.substring(prefix.length(), script.length() - 3));
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + action);
    }

    private JSONObject request(String path) throws Exception {
        // A GET through the page's "request" action to a path on the local server.
        return call("request", new JSONObject().put("url", server.url(path).toString()).put("method", "GET"));
    }

    @Test
    public void cookiesThePageSavesGoWithTheNextNativeRequest() throws Exception {
        // Empties the native cookie store, so a cookie left by an earlier test cannot put a Cookie
        // header on the first request.
        DGOkHttpManager.INSTANCE.removeAllCookie();
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // the page sets document.cookie; native requests do not have it yet
        CookieManager.getInstance().setCookie(server.url("/").toString(), "pageSid=p42");
        request("/a");
        // Shows that a cookie held only by the web view is not sent with native requests on its
        // own.
        assertEquals(null, server.takeRequest().getHeader("Cookie"));

        // saveCookies with the server's host as the only domain copies that host's web view
        // cookies into the native store. After that, the next request carries pageSid=p42.
        JSONObject saved = call("saveCookies", new JSONObject().put("domainList", new org.json.JSONArray().put(server.getHostName())));
        assertEquals("1", saved.getString("res"));
        request("/b");
        assertEquals("pageSid=p42", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void aServerCookieForAnotherSiteStaysOutOfThePages() throws Exception {
        // Two Set-Cookie headers: one for a different domain, and one for the host that answers.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Domain=other.example")
                .addHeader("Set-Cookie", "own=1; Domain=" + server.getHostName()));
        request("/login");
        // The cookie for the other domain never reaches the web view. Only the one matching the
        // answering host is kept.
        assertEquals(null, CookieManager.getInstance().getCookie("http://other.example/"));
        assertTrue(CookieManager.getInstance().getCookie(server.url("/").toString()).contains("own=1"));
    }

    @Test
    public void downloadLandsInTheMediaFolderAndAnswersItsSchemePath() throws Exception {
        // Registers listener p1 for onFileProgress, so progress for this download is fired to
        // 'p1'.
        bridge.nativeEvent("{\"action\":\"on\",\"id\":\"p1\",\"name\":\"onFileProgress\",\"param\":{}}");
        server.enqueue(new MockResponse().setBody("hello file"));
        JSONObject answer = call("downloadFile", new JSONObject().put("url", server.url("/files/report.txt").toString()).put("reqId", "d1"));
        // The whole answer is the assertion message, shown if the path differs. The file keeps the
        // name from the URL path and lands under the Download folder of the cache scheme.
        assertEquals(answer.toString(), "yytxfile://cache/Download/report.txt", answer.getJSONObject("data").getString("tempFilePath"));
        assertEquals(200, answer.getJSONObject("data").getInt("statusCode"));
        IDGMediaService media = DGServiceManager.requiredGet(IDGMediaService.class);
        // toFilePath turns the scheme path back into a real file, so the saved bytes can be read.
        File file = new File(media.toFilePath("yytxfile://cache/Download/report.txt"));
        assertEquals("hello file", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // "hello file" is 10 bytes, so the last progress event has both totalBytes and
        // processedBytes at 10.
        assertTrue(String.join("\n", AppHost.SCRIPTS).contains(
                "__fire('p1', {\"eventData\":{\"reqId\":\"d1\",\"totalBytes\":10,\"processedBytes\":10}})"));
        // With no url, the answer carries the error message in data.msg instead of a path.
        assertEquals("下载地址为空", call("downloadFile", new JSONObject()).getJSONObject("data").getString("msg"));
    }

    @Test
    public void uploadSendsEveryFileWithFormDataAndHeadersAndReportsProgress() throws Exception {
        IDGMediaService media = DGServiceManager.requiredGet(IDGMediaService.class);
        File dir = new File(media.cacheDir("Documents"));
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "b.csv").toPath(), "x,y".getBytes(StandardCharsets.UTF_8));
        bridge.nativeEvent("{\"action\":\"on\",\"id\":\"p2\",\"name\":\"onFileProgress\",\"param\":{}}");
        server.enqueue(new MockResponse().setBody("stored"));
        // One upload carries the main filePath under "name", an extra entry in files with its own
        // name and mimeType, a form field from data, and an added header.
        JSONObject answer = call("uploadFile", new JSONObject()
                .put("url", server.url("/upload").toString()).put("reqId", "u1")
                .put("filePath", "yytxfile://cache/Documents/a.txt").put("name", "doc")
                .put("files", new org.json.JSONArray().put(new JSONObject()
                        .put("filePath", "yytxfile://cache/Documents/b.csv").put("name", "sheet").put("mimeType", "text/csv")))
                .put("data", new JSONObject().put("album", "trip"))
                .put("header", new JSONObject().put("X-Upload", "two")));
        assertEquals("stored", answer.getJSONObject("data").getString("data"));
        RecordedRequest sent = server.takeRequest();
        String body = sent.getBody().readUtf8();
        // Each file part uses its name as the form field and the file's own name as filename.
        assertTrue(body.contains("name=\"doc\"; filename=\"a.txt\"") && body.contains("first"));
        assertTrue(body.contains("name=\"sheet\"; filename=\"b.csv\"") && body.contains("x,y"));
        assertTrue(body.contains("name=\"album\"") && body.contains("trip"));
        assertEquals("two", sent.getHeader("X-Upload"));
        // X-App-Id is added next to the page's own header.
        assertEquals("com.zendemex.app", sent.getHeader("X-App-Id"));
        // Progress counts the whole multipart body the server received, not just the file bytes.
        String progress = "__fire('p2', {\"eventData\":{\"reqId\":\"u1\",\"totalBytes\":" + sent.getBodySize()
                + ",\"processedBytes\":" + sent.getBodySize() + "}})";
        assertTrue(String.join("\n", AppHost.SCRIPTS).contains(progress));

        JSONObject missing = call("uploadFile", new JSONObject().put("url", server.url("/upload").toString())
                .put("filePath", "yytxfile://cache/Documents/none.txt"));
        assertEquals(10002, missing.getJSONObject("data").getInt("errCode"));
        // The count is still 1, so the upload of a missing file failed with 10002 before any
        // request was sent.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void downloadAndUploadSendTheAppTokenOnlyToTheAppsOwnServers() throws Exception {
        IDGMediaService media = DGServiceManager.requiredGet(IDGMediaService.class);
        File file = new File(media.cacheDir("Documents"), "t.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "t".getBytes(StandardCharsets.UTF_8));
        // the environment's servers are on 127.0.0.1; "localhost" is another site
        for (String host : new String[]{"localhost", "127.0.0.1"}) {
            server.enqueue(new MockResponse().setBody("x"));
            server.enqueue(new MockResponse());
            call("downloadFile", new JSONObject().put("url", server.url("/files/t.txt").newBuilder().host(host).build().toString()));
            call("uploadFile", new JSONObject().put("url", server.url("/upload").newBuilder().host(host).build().toString())
                    .put("filePath", media.toSchemePath(file)));
            boolean own = host.equals("127.0.0.1");
            assertEquals(own, server.takeRequest().getHeader("X-app-auth") != null);
            assertEquals(own, server.takeRequest().getHeader("X-app-auth") != null);
        }
    }

    @Test
    public void aRequestPastThePagesReadTimeoutFails() throws Exception {
        // The headers are held back three seconds, past the readTimeout of 1 the page asks for.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
        JSONObject answer = call("request", new JSONObject().put("url", server.url("/slow").toString())
                .put("method", "GET").put("readTimeout", 1));
        // The timeout is answered as res "0" with errCode -2, and the late body never reaches the
        // page.
        assertEquals("0", answer.getString("res"));
        assertEquals(-2, answer.getJSONObject("data").getInt("errCode"));
        assertFalse(answer.toString().contains("late"));
    }
}

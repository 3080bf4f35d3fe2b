/*
 * Calls RequestHandler directly, with a page built as a dynamic proxy and a callback that stores
 * its outcome in an AtomicReference. It checks how request parameters become an HTTP request on
 * MockWebServer: method, body encoding, common headers, the app token for each host, and how
 * statuses and errors are answered. The last test takes BridgeRequestClient from DGServiceManager
 * and downloads into the cache Download directory. Answers arrive off the calling thread, so await
 * idles the main looper and polls the reference until it is set.
 */
package app.jsapi.network;

import android.os.Looper;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.bridge.bean.BridgeRequestResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import app.api.BridgeCallback;
import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.bridge.callback.BridgeRequestClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's HTTP: `request` through the router's BridgeRequestClient, and downloads. */
@RunWith(RobolectricTestRunner.class)
public class PageRequestTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() {
        FrameworkFacade.INSTANCE.initOnce();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Up to 200 rounds of idling plus a 25 ms sleep, about five seconds. It returns null if
        // nothing arrived, so a timeout shows up in the caller's cast or assertion.
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return ref.get();
    }

    /** The page the call comes from. */
    private static BridgeSource page() {
        // context() gives the application. Every other method returns null, which would throw if
        // that method had a primitive return type.
        return (BridgeSource) Proxy.newProxyInstance(BridgeSource.class.getClassLoader(), new Class<?>[]{BridgeSource.class},
                (proxy, method, args) -> method.getName().equals("context") ? RuntimeEnvironment.getApplication() : null);
    }

    /** The page's callback: "ok" with the data, or "fail CODE MESSAGE". */
    private static BridgeCallback answer(AtomicReference<Object> to) {
        // Both failure paths store the same "fail CODE MESSAGE" string. onSuccess(Object) stores
        // the data itself, so callers can cast it to BridgeRequestResp.
        return new BridgeCallback() {
            public void onSuccess() { to.set("ok"); }
            public void onSuccess(Object data) { to.set(data); }
            public void onFail(int code, String msg) { to.set("fail " + code + " " + msg); }
            public void reportResult(int code, String msg, Object data) { to.set("fail " + code + " " + msg); }
            public void reportResponse(BridgeResponse response) { to.set(response); }
        };
    }

    @Test
    public void requestSendsJsonWithTheCommonHeadersAndAnswersStatusAndHeaders() throws Exception {
        // Two responses, taken in order by the two requests below.
        server.enqueue(new MockResponse().setResponseCode(201).addHeader("X-Served", "yes").setBody("{\"id\":7}"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        AtomicReference<Object> first = new AtomicReference<>();
        // The method is given in lower case and still goes out as POST, as asserted below.
        new RequestHandler().invoke(page(), new JSONObject()
                .put("url", server.url("/items").toString()).put("method", "post")
                .put("header", new JSONObject().put("X-Page", "home"))
                .put("data", new JSONObject().put("q", "net")), answer(first));
        BridgeRequestResp resp = (BridgeRequestResp) await(first);
        assertEquals(201, resp.getStatusCode());
        assertEquals("{\"id\":7}", resp.getData());
        assertEquals("yes", resp.getHeader().get("X-Served"));
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST", sent.getMethod());
        // A JSON object in data is sent as the JSON body.
        assertEquals("{\"q\":\"net\"}", sent.getBody().readUtf8());
        assertTrue(sent.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("home", sent.getHeader("X-Page"));
        assertEquals("com.zendemex.app", sent.getHeader("X-App-Id"));
        // The response headers carry the same X-Request-ID the request was sent with.
        assertEquals(sent.getHeader("X-Request-ID"), resp.getHeader().get("X-Request-ID"));

        // pure headers: only the page's own (and a user agent); data as query; an HTTP error keeps its status
        AtomicReference<Object> second = new AtomicReference<>();
        new RequestHandler().invoke(page(), new JSONObject()
                .put("url", server.url("/items").toString()).put("method", "GET").put("needPureHeaders", true)
                .put("data", new JSONObject().put("a", "1")), answer(second));
        // A 404 is still answered as a response with its status, not through onFail.
        assertEquals(404, ((BridgeRequestResp) await(second)).getStatusCode());
        RecordedRequest pure = server.takeRequest();
        // For GET, data is appended as a query string instead of a body.
        assertEquals("/items?a=1", pure.getPath());
        assertNull(pure.getHeader("X-App-Id"));

        AtomicReference<Object> noUrl = new AtomicReference<>();
        new RequestHandler().invoke(page(), new JSONObject().put("method", "GET"), answer(noUrl));
        // Read without await: a missing url is answered before invoke returns.
        assertEquals("fail 10002 url不可为空", noUrl.get());
    }

    @Test
    public void theAppTokenGoesOnlyToTheAppsOwnServers() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // the environment's servers are on 127.0.0.1; "localhost" is another site
        for (String host : new String[]{"localhost", "127.0.0.1"}) {
            AtomicReference<Object> done = new AtomicReference<>();
            new RequestHandler().invoke(page(), new JSONObject().put("method", "GET")
                    .put("url", server.url("/me").newBuilder().host(host).build().toString()), answer(done));
            await(done);
        }
        RecordedRequest foreign = server.takeRequest();
        assertNull(foreign.getHeader("X-app-auth"));
        // X-App-Id still goes to the other site; only the token is held back.
        assertNotNull(foreign.getHeader("X-App-Id"));
        assertNotNull(server.takeRequest().getHeader("X-app-auth"));
    }

    @Test
    public void formDataIsEncodedAndBase64DataIsDecodedBeforeSending() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        AtomicReference<Object> form = new AtomicReference<>();
        new RequestHandler().invoke(page(), new JSONObject()
                .put("url", server.url("/f").toString()).put("method", "PUT")
                .put("header", new JSONObject().put("Content-Type", "application/x-www-form-urlencoded"))
                .put("data", new JSONObject().put("name", "a b").put("n", 2)), answer(form));
        await(form);
        RecordedRequest formSent = server.takeRequest();
        assertEquals("PUT", formSent.getMethod());
        // Form encoding writes the space as %20 and the number as 2, with fields in the order they
        // were put.
        assertEquals("name=a%20b&n=2", formSent.getBody().readUtf8());

        AtomicReference<Object> decoded = new AtomicReference<>();
        // With needBase64Decode, the base64 part of the data URL is decoded and sent as the raw
        // body, which is asserted as "hello server".
        new RequestHandler().invoke(page(), new JSONObject()
                .put("url", server.url("/b").toString()).put("method", "POST").put("needBase64Decode", true)
                .put("header", new JSONObject().put("Content-Type", "text/plain"))
                .put("data", "data:text/plain;base64,aGVsbG8gc2VydmVy"), answer(decoded));
        await(decoded);
        assertEquals("hello server", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void downloadTakesTheServersFileNameAndAnErrorStatusFails() throws Exception {
        BridgeRequestClient client = DGServiceManager.requiredGet(BridgeRequestClient.class);
        server.enqueue(new MockResponse().addHeader("Content-Disposition", "attachment; filename=\"report.txt\"").setBody("hello"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // Target folder under the app cache, passed to downloadFile as a path.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Download");
        // Two rounds against the two queued responses. The first is saved under the
        // Content-Disposition file name; the 500 goes to onError.
        for (String expected : new String[]{"report.txt", "error 500"}) {
            AtomicReference<Object> done = new AtomicReference<>();
            client.downloadFile(server.url("/f").toString(), null, null, null, dir.getPath(), new BridgeRequestClient.DownloadCallback() {
                public void onProgress(float p, long total) { }
                public void onError(int code, String msg, Object ext) { done.set("error " + code); }
                public void onDownloaded(BridgeRequestResp resp, File f) { done.set(f); }
            });
            Object result = await(done);
            // A download that never calls back fails here rather than in the checks below.
            assertNotNull(result);
            if (result instanceof File) {
                assertEquals(expected, ((File) result).getName());
                assertEquals("hello", new String(Files.readAllBytes(((File) result).toPath())));
            } else {
                assertEquals(expected, result);
            }
        }
    }
}

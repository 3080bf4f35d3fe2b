/*
 * Runs the app's Retrofit client against a local MockWebServer on Robolectric and checks what goes
 * on the wire and what reaches a BizCallback. Each test starts with the framework initialised and
 * an empty cookie store. It queues canned answers that the server hands out in order, fires a call
 * and waits for the callback by driving the main looper. One test stays off the network and checks
 * that the persistent cookie store survives new instances.
 */
package com.zendemex.module.network;

import android.os.Looper;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.module.network.biz.BizCallback;
import com.zendemex.module.upgrade.bean.AppVersionBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;
import java.net.URI;

import java.util.concurrent.atomic.AtomicReference;

import app.upgrade.UpgradeApi;
import framework.core.network.http.cookie.store.impl.PersistentCookieStore;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own HTTP client: the interceptors DGOkHttpManager installs, through Retrofit. */
@RunWith(RobolectricTestRunner.class)
public class AppClientTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, shut down after
     * it, and queued answers never carry over.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() {
        // what accepting the privacy consent starts
        FrameworkFacade.INSTANCE.initOnce();
        // the cookie store is the app's and outlives each test in this JVM
        DGOkHttpManager.INSTANCE.removeAllCookie();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms each round, so it gives up
     * after about 5 seconds and returns null. Work posted to the main looper on the callback path
     * only runs while it is idled here.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return ref.get();
    }

    private UpgradeApi api() {
        // Relative paths the API passes resolve against the server's root, so the call below
        // arrives as /mobile/version.ashx.
        return DGRetrofitClient.INSTANCE.build(server.url("/").toString()).create(UpgradeApi.class);
    }

    @Test
    public void commonHeadersCookiesAndAClockRetryOn52004() throws Exception {
        // Server clock in seconds, 300 s ahead of this machine; the 52004 answer carries it as its
        // timestamp.
        long serverTime = System.currentTimeMillis() / 1000 + 300;
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/")
                .setBody("{\"errcode\":52004,\"errmsg\":\"time\",\"timestamp\":" + serverTime + "}"));
        // The second queued answer serves the retry; only its data reaches onSuccess.
        server.enqueue(new MockResponse().setBody("{\"errcode\":0,\"errmsg\":\"\",\"data\":{\"version\":\"9.9.9\",\"isForceUpgrade\":true}}"));
        AtomicReference<AppVersionBean> result = new AtomicReference<>();
        api().getAppVersion("mobile/version.ashx").enqueue(new BizCallback<AppVersionBean>() {
            @Override
            public void onSuccess(AppVersionBean data) {
                result.set(data);
            }
        });
        assertEquals("9.9.9", await(result).getVersion());
        assertTrue(result.get().isForceUpgrade());

        // takeRequest returns requests in arrival order, so this is the call that got 52004.
        RecordedRequest first = server.takeRequest();
        assertEquals("/mobile/version.ashx", first.getPath());
        assertEquals("com.zendemex.app", first.getHeader("X-App-Id"));
        assertEquals("android", first.getHeader("Device"));
        assertNotNull(first.getHeader("DeviceID"));
        assertNotNull(first.getHeader("X-Request-ID"));
        assertEquals("dg-app-local", first.getHeader("X-app-key"));
        // The auth header must split into three dot-separated segments, the shape of a compact
        // JWT.
        assertEquals(3, first.getHeader("X-app-auth").split("\\.").length);
        // No Cookie yet: start() emptied the store, and sid arrives only with this request's
        // answer.
        assertNull(first.getHeader("Cookie"));
        // the retry carries the cookie the first answer set; the clock offset follows the server
        RecordedRequest retry = server.takeRequest();
        assertEquals("sid=abc", retry.getHeader("Cookie"));
        // A range rather than exactly 300, leaving up to 60 s for time that passes between
        // computing serverTime and the client handling the answer.
        assertTrue(DGJwtHelper.TIME_OFFSET > 240 && DGJwtHelper.TIME_OFFSET <= 300);
    }

    @Test
    public void aServerErrorAndABizErrorReachOnFailed() throws Exception {
        // Answers go out in queue order: the loop's first call gets the 503, its second the 21002
        // body.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("{\"errcode\":21002,\"errmsg\":\"no such app\"}"));
        for (String expected : new String[]{"503", "21002 no such app"}) {
            // A fresh reference for each call, so await sees only that call's outcome.
            AtomicReference<String> failure = new AtomicReference<>();
            api().getAppVersion("mobile/version.ashx").enqueue(new BizCallback<AppVersionBean>() {
                @Override
                public void onSuccess(AppVersionBean data) {
                    // A success is recorded as a value that matches neither expectation, so it
                    // fails the assert at once instead of timing out.
                    failure.set("success");
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    // For the HTTP status only the code is compared; for the business error the
                    // code and message are joined, e.g. "21002 no such app".
                    failure.set(errorCode == 503 ? "503" : errorCode + " " + errorMsg);
                }
            });
            assertEquals(expected, await(failure));
        }
    }

    @Test
    public void storedCookiesOutliveTheProcessUntilRemoved() {
        URI uri = URI.create("https://shop.example/cart");
        // Built directly on the application context, apart from the HTTP client and the server.
        PersistentCookieStore store = new PersistentCookieStore(RuntimeEnvironment.getApplication());
        HttpCookie cookie = new HttpCookie("cart", "c1");
        // A positive max age keeps the cookie from counting as expired when it is read back.
        cookie.setMaxAge(3600);
        store.add(uri, cookie);
        // a new process reads them back
        assertEquals("c1", new PersistentCookieStore(RuntimeEnvironment.getApplication()).get(uri).get(0).getValue());
        // Removal must reach storage too: a fresh store afterwards finds an empty list for the
        // URI.
        store.remove(uri, cookie);
        assertTrue(new PersistentCookieStore(RuntimeEnvironment.getApplication()).get(uri).isEmpty());
    }
}

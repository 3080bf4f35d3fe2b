/*
 * Exercises the jpush and wxpay page handlers and what happens when a notification is clicked.
 * Pages are dynamic proxies whose context() is the application, and callbacks turn each outcome
 * into a string: "ok", "ok DATA", "fail CODE MESSAGE" or "response". call idles the main looper
 * before reading its answer, while send leaves it alone, so several calls can wait together.
 * payResult runs WXPayEntryActivity when the handler starts it, so the pay result can come back.
 * The click tests accept privacy first and read the activities started on the shadow application.
 */
package app.push;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zendemex.app.wxapi.WXPayEntryActivity;
import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.module.jpush.FWZJPushMessageService;
import com.zendemex.module.jpush.OpenClickActivity;

import cn.jpush.android.api.NotificationMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import app.api.BridgeCallback;
import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.pay.wechat.WechatPayHandler;
import app.privacy.PrivacyDialogs;
import app.push.bridge.JPushBridgeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The `jpush` and `wxpay` page APIs against the push and WeChat stand-ins; a notification click. */
@RunWith(RobolectricTestRunner.class)
public class PushAndPayTest {

    @Before
    public void start() {
        FrameworkFacade.INSTANCE.initOnce();
    }

    /** A page: its context is the app, its controllers accept everything. */
    private static Object page(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("context")) {
                return RuntimeEnvironment.getApplication();
            }
            // Any method that returns an interface gets another such proxy, so chained calls on
            // what a page returns do not hit null. Other return types get null.
            return method.getReturnType().isInterface() ? page(method.getReturnType()) : null;
        });
    }

    private static String call(java.util.function.BiConsumer<BridgeSource, BridgeCallback> handler) {
        AtomicReference<String> answer = send(handler);
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get();
    }

    /** The call made by a page; its answer comes when the main looper runs. */
    private static AtomicReference<String> send(java.util.function.BiConsumer<BridgeSource, BridgeCallback> handler) {
        AtomicReference<String> answer = new AtomicReference<>();
        handler.accept((BridgeSource) page(BridgeSource.class), new BridgeCallback() {
            public void onSuccess() { answer.set("ok"); }
            public void onSuccess(Object data) { answer.set("ok " + data); }
            public void onFail(int code, String msg) { answer.set("fail " + code + " " + msg); }
            public void reportResult(int code, String msg, Object data) { answer.set("fail " + code + " " + msg); }
            public void reportResponse(BridgeResponse response) { answer.set("response"); }
        });
        return answer;
    }

    /**
     * Wraps action and data as the module expects. A new module is made per call, yet alias and
     * tags carry over between calls, so that state lives outside the module.
     */
    private static String jpush(String action, JSONObject data) throws Exception {
        JSONObject param = new JSONObject().put("action", action).put("data", data);
        return call((source, cb) -> new JPushBridgeModule().handle(source, param, cb));
    }

    @Test
    public void aliasTagsAndRegistrationIdAnswerBySequence() throws Exception {
        // A registration ID exists before any page call.
        assertNotNull(PushManager.INSTANCE.getRegistrationId());
        assertEquals("ok {\"registrationId\":\"" + PushManager.INSTANCE.getRegistrationId() + "\"}",
                jpush("getRegistrationId", new JSONObject()));
        assertEquals("ok", jpush("setAlias", new JSONObject().put("alias", "alice")));
        assertEquals("ok {\"alias\":\"alice\"}", jpush("getAlias", new JSONObject()));
        // setTags a,b followed by deleteTags a leaves only b, as getAllTags shows.
        assertEquals("ok", jpush("setTags", new JSONObject().put("tags", new org.json.JSONArray().put("a").put("b"))));
        assertEquals("ok", jpush("deleteTags", new JSONObject().put("tags", new org.json.JSONArray().put("a"))));
        assertEquals("ok {\"tags\":[\"b\"]}", jpush("getAllTags", new JSONObject()));
        // An empty tags array is refused with 10001 instead of being sent.
        assertEquals("fail 10001 tags is null or empty", jpush("addTags", new JSONObject().put("tags", new org.json.JSONArray())));
        // An action the module does not list is answered through reportResponse.
        assertEquals("response", jpush("vibrate", new JSONObject()));
    }

    @Test
    public void pendingCallsOfTwoPagesEachGetTheirOwnAnswer() throws Exception {
        JPushBridgeModule home = new JPushBridgeModule();
        JPushBridgeModule mine = new JPushBridgeModule();
        java.util.List<AtomicReference<String>> answers = new java.util.ArrayList<>();
        // Calls from two module instances, interleaved. Each lambda captures its own row and
        // param, and none is answered before the idle below.
        for (Object[] call : new Object[][]{
                {home, "setAlias", new JSONObject().put("alias", "bob")},
                {mine, "setTags", new JSONObject().put("tags", new org.json.JSONArray().put("x").put("y"))},
                {home, "getAlias", new JSONObject()},
                {mine, "getAllTags", new JSONObject()},
                {home, "deleteTags", new JSONObject().put("tags", new org.json.JSONArray().put("x"))},
                {mine, "getTags", new JSONObject()}}) {
            JSONObject param = new JSONObject().put("action", call[1]).put("data", call[2]);
            answers.add(send((source, cb) -> ((JPushBridgeModule) call[0]).handle(source, param, cb)));
        }
        // the push service answers all six now, each call by its sequence
        shadowOf(Looper.getMainLooper()).idle();
        // In send order: getAlias sees bob although home set it, and getTags sees only y after
        // home deleted x. Tags are shared between modules; only the answers are routed per call.
        String[] expected = {"ok", "ok", "ok {\"alias\":\"bob\"}", "ok {\"tags\":[\"x\",\"y\"]}", "ok", "ok {\"tags\":[\"y\"]}"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], answers.get(i).get());
        }
    }

    @Test
    public void payIsAnsweredUnpaidUnlessATestSaysPaid() throws Exception {
        JSONObject order = new JSONObject().put("type", "apppay").put("data", new JSONObject().put("prepayId", "p1"));
        // Without answerNextPaid, the handler answers errCode -2, and after it answers 0.
        assertTrue(payResult(order).contains("\"errCode\":-2"));
        WXAPIFactory.answerNextPaid();
        assertTrue(payResult(order).contains("\"errCode\":0"));
        // An unknown type fails with 10001 and names the type in the message.
        assertEquals("fail 10001 不支持:cardpay", payResult(new JSONObject().put("type", "cardpay")));
        // h5pay: a WeChat pay link is handed back at once; without a link the page is told
        assertEquals("ok", payResult(new JSONObject().put("type", "h5pay").put("data", new JSONObject().put("payUrl", "weixin://wap/pay?prepayid=p2"))));
        assertEquals("fail 10002 payUrl不可为空", payResult(new JSONObject().put("type", "h5pay")));
    }

    @Test
    public void aNotificationClickOpensItsUrlOverTheHomePageThroughTheRouter() throws Exception {
        PrivacyDialogs.acceptPrivacy();
        // A home page already exists, so the click opens its URL on top of it.
        Robolectric.buildActivity(com.zendemex.module.bridge.view.BridgeHomePageActivity.class).setup();
        // Drops the activities the home page started, so the next one read is the one from the
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // n_extras is a JSON string nested inside the message, holding open_url.
        String message = new JSONObject().put("msg_id", "m1").put("rom_type", 0)
                .put("n_extras", new JSONObject().put("open_url", "https://news.example/a?id=1").toString()).toString();
        Intent click = new Intent(RuntimeEnvironment.getApplication(), OpenClickActivity.class).putExtra("JMessageExtra", message);
        // OpenClickActivity finishes itself during setup, once it has handed the URL on.
        assertTrue(Robolectric.buildActivity(OpenClickActivity.class, click).setup().get().isFinishing());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.zendemex.module.bridge.view.BridgeContainerActivity", page.getComponent().getClassName());
        assertEquals("https://news.example/a?id=1", page.getStringExtra("open_url"));

        // a notification of the push service's own channel, opened: the message service hands it on
        NotificationMessage opened = new NotificationMessage();
        opened.notificationExtras = new JSONObject().put("open_url", "https://news.example/b").toString();
        // The extras come as a string here too. The idle lets the posted start run before it is
        // read.
        new FWZJPushMessageService().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), opened);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://news.example/b", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("open_url"));
    }

    @Test
    public void aNotificationClickWithTheAppClosedOpensTheHomePageThenItsUrl() throws Exception {
        PrivacyDialogs.acceptPrivacy();
        String message = new JSONObject().put("n_extras", new JSONObject().put("open_url", "https://news.example/c").toString()).toString();
        Intent click = new Intent(RuntimeEnvironment.getApplication(), OpenClickActivity.class).putExtra("JMessageExtra", message);
        // No home page exists, so the click starts the home page first. Building the home page
        // from that intent then leads on to the URL.
        Robolectric.buildActivity(OpenClickActivity.class, click).setup().destroy();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(com.zendemex.module.bridge.view.BridgeHomePageActivity.class, home).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the router goes on a second after the home page
        assertEquals("https://news.example/c", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("open_url"));
    }

    private static String payResult(JSONObject param) {
        AtomicReference<String> answer = new AtomicReference<>();
        // A new handler per call. After the idle, an activity is started only when the order went
        // to WeChat; otherwise the answer is already set.
        WechatPayHandler handler = new WechatPayHandler();
        handler.handle((BridgeSource) page(BridgeSource.class), param, new BridgeCallback() {
            public void onSuccess() { answer.set("ok"); }
            public void onSuccess(Object data) { answer.set("ok " + data); }
            public void onFail(int code, String msg) { answer.set("fail " + code + " " + msg); }
            public void reportResult(int code, String msg, Object data) { answer.set("fail " + code + " " + msg); }
            public void reportResponse(BridgeResponse response) { answer.set("response"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the list, so the next payResult cannot see a
        // stale one.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (back != null) {
            assertEquals(WXPayEntryActivity.class.getName(), back.getComponent().getClassName());
            Robolectric.buildActivity(WXPayEntryActivity.class, back).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }
}

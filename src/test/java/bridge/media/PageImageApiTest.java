/*
 * Robolectric tests for the image actions that need a real page or the album. Before each test,
 * openPage clears static caches in the service manager and FileProvider, initialises the framework
 * once, opens BridgeContainerActivity on an open_url extra, finds its WebView, lays it out with
 * AppHost.frame, and takes the JsBridge registered under the JavaScript interface name "android".
 * Calls use the callback key k1, and answers are read from AppHost.SCRIPTS, filled through the
 * recording WebView shadow named in the config. The album tests call HostMediaStore.install before
 * saving, and closePage tears the activity down afterwards.
 */
package bridge.media;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.base.service.IDGMediaService;
import com.zendemex.module.bridge.view.BridgeContainerActivity;
import com.zendemex.module.media.R;
import com.zendemex.module.media.view.MediaImageEditActivity;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.bridge.core.JsBridge;
import host.AppHost;
import host.HostApplication;
import host.HostMediaStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image APIs that need the page itself (its view, its screen) or the album, called from the container page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = AppHost.RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageImageApiTest {

    private ActivityController<BridgeContainerActivity> controller;
    private WebView web;
    private JsBridge bridge;

    @Before
    public void openPage() throws Exception {
        // each test has its own app folders: forget the media service and FileProvider roots of the last one
        for (Object[] cache : new Object[][]{{DGServiceManager.class, "instances"}, {FileProvider.class, "sCache"}}) {
            java.lang.reflect.Field field = ((Class<?>) cache[0]).getDeclaredField((String) cache[1]);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        }
        FrameworkFacade.INSTANCE.initOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeContainerActivity.class)
                .putExtra("open_url", "https://app.example/index.html");
        controller = Robolectric.buildActivity(BridgeContainerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is searched for in the decor view because the container creates it itself.
        web = AppHost.findWebView(controller.get().getWindow().getDecorView());
        // Lays out the WebView so that it has a real size, which captureScreen depends on.
        AppHost.frame(web);
        bridge = (JsBridge) shadowOf(web).getJavascriptInterface("android");
    }

    @After
    public void closePage() {
        // The guard avoids destroying an activity a test has already destroyed.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the loopers until the page's callback got the answer {res, data}. */
    private JSONObject answer() throws Exception {
        // Polls up to 200 rounds of idling and 10 ms sleeps until some script has been recorded.
        for (int i = 0; i < 200 && AppHost.SCRIPTS.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // All scripts are joined, and the first must be the k1 callback, so any other script
        // recorded first fails the assertion.
        String script = String.join("\n", AppHost.SCRIPTS);
        String prefix = "if(window.dgBridge) {window.dgBridge.__callback(\"k1\", ";
        assertTrue(script, script.startsWith(prefix));
        // Drops the closing `);}` (3 characters). For example, the prefix followed by
        // `{"res":"1"});}` yields `{"res":"1"}`.
        return new JSONObject(script.substring(prefix.length(), script.length() - 3));
    }

    private JSONObject call(String action, String param) throws Exception {
        // Cleared first so that answer sees only this call's scripts.
        AppHost.SCRIPTS.clear();
        bridge.bridgeInvoke("{\"action\":\"" + action + "\",\"param\":" + param + ",\"callbackKey\":\"k1\"}");
        return answer();
    }

    @Test
    public void captureScreenSavesThePageAloneOrWithItsNavBar() throws Exception {
        JSONObject page = call("captureScreen", "{\"fullScreen\":false}").getJSONObject("data").getJSONObject("imageFile");
        assertTrue("the page has room under its nav bar", web.getHeight() > 0);
        // Without the full screen, the image is exactly the WebView's size.
        assertEquals(web.getWidth(), page.getInt("width"));
        assertEquals(web.getHeight(), page.getInt("height"));
        IDGMediaService media = DGServiceManager.requiredGet(IDGMediaService.class);
        assertTrue(new File(media.toFilePath(page.getString("path"))).length() > 0);
        JSONObject screen = call("captureScreen", "{\"fullScreen\":true}").getJSONObject("data").getJSONObject("imageFile");
        // fullScreen adds the nav bar above the page, so the image is taller than the page alone.
        assertTrue(screen.getInt("height") > page.getInt("height"));
    }

    @Test
    public void snapshotAndMarkupEditsTheScreenshotAndAnswersTheSavedImage() throws Exception {
        // the clock starts over in each test: forget the editor launch of an earlier one
        java.lang.reflect.Field lastClick = app.base.common.click.FastClick.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // Resets FastClick's static last click time so the editor launch is not dropped as a
        // repeat click.
        lastClick.setLong(null, 0L);
        AppHost.SCRIPTS.clear();
        bridge.bridgeInvoke("{\"action\":\"snapshotAndMarkup\",\"param\":{\"saveToAlbum\":false},\"callbackKey\":\"k1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The editor is started through the application, so its intent is read from the
        // application's shadow.
        Intent editorIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaImageEditActivity.class.getName(), editorIntent.getComponent().getClassName());
        Robolectric.buildActivity(MediaImageEditActivity.class, editorIntent).setup().get().findViewById(R.id.tv_save).performClick();
        JSONObject image = answer().getJSONObject("data").getJSONObject("imageFile");
        View screen = controller.get().getWindow().getDecorView();
        // The screenshot covers the whole decor view, not only the WebView.
        assertEquals(screen.getWidth(), image.getInt("width"));
        assertEquals(screen.getHeight(), image.getInt("height"));
    }

    @Test
    public void saveImageToAlbumTakesASchemePathOrBase64() throws Exception {
        HostMediaStore.install();
        Bitmap leaf = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        leaf.eraseColor(Color.GREEN);
        IDGMediaService media = DGServiceManager.requiredGet(IDGMediaService.class);
        // Media dirs are made in the background after the service starts, so this waits before
        // writing into the cache Pictures dir.
        Thread.sleep(300); // its start makes the media dirs in the background
        File file = new File(media.cacheDir(Environment.DIRECTORY_PICTURES), "leaf.png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        leaf.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        assertEquals("1", call("saveImageToAlbum", "{\"src\":\"" + media.toSchemePath(file) + "\"}").getString("res"));
        // The base64 string is sent raw, without a data: prefix, and it must also be accepted.
        assertEquals("1", call("saveImageToAlbum", "{\"src\":\"" + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP) + "\"}").getString("res"));
        try (Cursor album = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            // One album row for each of the two saves.
            assertEquals(2, album.getCount());
            album.moveToFirst();
            // Saved images are placed under DCIM in the album.
            assertTrue(album.getString(0), album.getString(0).startsWith(Environment.DIRECTORY_DCIM + "/"));
        }
        // A missing source file gives errCode 10014.
        assertEquals(10014, call("saveImageToAlbum", "{\"src\":\"yytxfile://cache/Pictures/none.png\"}")
                .getJSONObject("data").getInt("errCode"));
    }

    @Test
    public void saveImageToAlbumKeepsABase64PngAPng() throws Exception {
        HostMediaStore.install();
        // a PNG of coloured dots whose pixel data holds the bytes FF D8 FF (a JPEG's first bytes)
        Bitmap dots = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same pixels, and so the same PNG bytes, on every run.
        java.util.Random random = new java.util.Random(4047);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                dots.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        dots.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        assertEquals("1", call("saveImageToAlbum", "{\"src\":\"" + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP) + "\"}").getString("res"));
        try (Cursor album = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            assertTrue(album.moveToFirst());
            byte[] head = new byte[4];
            try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
                    android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getLong(0)))) {
                assertEquals(4, in.read(head));
            }
            // A PNG starts with byte 0x89 followed by "PNG". ISO-8859-1 maps each byte to one
            // character, so the check compares the stored file's first bytes exactly.
            assertEquals("the album keeps it a PNG", "\u0089PNG", new String(head, "ISO-8859-1"));
        }
    }
}

/*
 * Drives the media bridge's video actions end to end under Robolectric. Each test sends a JSON
 * call into a JsBridge, plays the camera or gallery app when one is asked for, then checks the
 * JSON answer and the files or intents left behind. setUp wires a bridge for one host to a fresh
 * activity, collects every script the bridge emits in scripts, and fetches the media service that
 * maps scheme paths to files and back. Before each call, the number of scripts already present is
 * noted, so only the reply to that call is read.
 */
package bridge.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.base.service.IDGMediaService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.api.BridgeSource;
import app.api.EventController;
import app.api.EventSender;
import app.api.UiControllerProvider;
import app.bridge.Bridge;
import app.bridge.BridgeConfig;
import app.bridge.core.JsBridge;
import app.codec.json.adapter.factory.ConverterFactory;
import host.DeviceDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video JS APIs as a page calls them, on a device that has a camera and reads MP4 lengths and sizes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceDecoder.class)
public class VideoJsApiTest {

    /**
     * One host name serves both the bridge config's provider lists and the BridgeSource, so the
     * two name the same host.
     */
    private static final String HOST = "zendemex";
    /**
     * Every script the bridge sends back to the page is appended here in order, and answers are
     * located by index into this list.
     */
    private final List<String> scripts = new ArrayList<>();
    private AppCompatActivity activity;
    private JsBridge bridge;
    private IDGMediaService media;

    @Before
    public void setUp() throws Exception {
        // each test has its own app folders: forget the media service and FileProvider roots of the last one
        for (Object[] cache : new Object[][]{{DGServiceManager.class, "instances"}, {FileProvider.class, "sCache"}}) {
            // Both fields are static maps, so get(null) reads them. They are cleared before setApp
            // and requiredGet below run for this test's application.
            java.lang.reflect.Field field = ((Class<?>) cache[0]).getDeclaredField((String) cache[1]);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        }
        FrameworkFacade.INSTANCE.getEnvironment().setApp(RuntimeEnvironment.getApplication());
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as a back-facing camera, so the app sees a device that has a
        // camera.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // A QUALITY_LOW profile for camera 0 lets a lookup for that camera and quality succeed;
        // the tests ask for "Low".
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_LOW, 2, 2, 64000, 15, 176, 144, 3, 12200, 8000, 1));
        // Camera and audio permissions are granted up front, so checks for them pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the unstarted activity so that it is already in place when setup()
        // runs onCreate.
        controller.get().setTheme(com.zendemex.app.R.style.AppTheme);
        activity = controller.setup().get();
        Bridge.init(activity, new BridgeConfig.Builder(activity, HOST)
                .addConverterFactory(ConverterFactory.create()).addCustomProviders(HOST).addProviders(HOST).build());
        // Minimal source: it supplies only the host and the activity as context, and returns null
        // for the UI controller, event controller and event sender.
        BridgeSource source = new BridgeSource() {
            public String sourceHost() { return HOST; }
            public android.content.Context context() { return activity; }
            public UiControllerProvider uiController() { return null; }
            public EventController eventController() { return null; }
            public EventSender eventSender() { return null; }
        };
        // scripts::add is the sink for outgoing scripts, so each reply the bridge produces lands
        // in the scripts list.
        bridge = (JsBridge) Bridge.createBridge(source, scripts::add);
        media = DGServiceManager.requiredGet(IDGMediaService.class);
    }

    /**
     * Sends action and param as one JSON message with callbackKey "cb", then hands
     * MediaJsApiTest.answer the script list and the count taken before the call. param must be the
     * text of a JSON object, or new JSONObject throws.
     */
    private JSONObject call(String action, String param) throws Exception {
        int before = scripts.size();
        bridge.bridgeInvoke(new JSONObject().put("action", action).put("param", new JSONObject(param))
                .put("callbackKey", "cb").toString());
        return MediaJsApiTest.answer(scripts, before);
    }

    /** Plays the camera or gallery app: hands back the file for the app's pending request. */
    private void handBack(String action, File file) {
        ShadowActivity.IntentForResult next = null;
        // The request may be started by work queued on the main looper, so the looper is idled up
        // to 200 times until a started-for-result intent appears. If none appears, next stays null
        // and reading next.intent fails the test.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        Intent request = next.intent;
        assertEquals(action, request.getAction());
        // getUriForFile throws for a file outside the provider's roots; the files passed in here
        // come from device(), under cacheDir/camera.
        Uri uri = FileProvider.getUriForFile(activity, "com.zendemex.app.provider", file);
        // Delivers RESULT_OK with the content URI as data, answering the exact intent the activity
        // started.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Copies a sample into the app cache under camera/ with the given name, creating the folder
     * first; the name may differ from the source, as with notes.txt becoming notes.mp4. Files.copy
     * throws if the target already exists, so each name can be used once per test.
     */
    private static File device(String from, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera/" + name);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get(from), file.toPath());
        return file;
    }

    @Test
    public void chooseVideoRecordsComposesAndSignsTheVideo() throws Exception {
        int before = scripts.size();
        // Camera only, Low quality, time 1, and a jwtPayload whose claims must come back inside
        // the returned token.
        bridge.bridgeInvoke("{\"action\":\"chooseVideo\",\"callbackKey\":\"cb\",\"param\":{\"sourceType\":[\"camera\"],"
                + "\"quality\":\"Low\",\"time\":1,\"jwtPayload\":{\"user\":\"u1\"}}}");
        handBack(MediaStore.ACTION_VIDEO_CAPTURE, device("examples/media/walk.mp4", "walk.mp4"));
        JSONObject data = MediaJsApiTest.answer(scripts, before).getJSONObject("data");
        // The answered path is a scheme path; toFilePath maps it back to the file on disk so its
        // length and hash can be checked.
        File video = new File(media.toFilePath(data.getString("path")));
        assertTrue(data.getString("path").startsWith("yytxfile://cache/Movies/"));
        assertEquals(video.length(), data.getLong("size"));
        assertEquals("the composed copy keeps the 3 s", 3000, data.getLong("duration"));
        assertEquals("frame size", 32, data.getInt("width"));
        assertTrue(new File(media.toFilePath(data.getString("thumbPath"))).isFile());
        // The token is split on dots, and its second part, the JWT payload, is decoded as URL-safe
        // Base64 into JSON claims.
        String payload = new String(Base64.decode(data.getString("token").split("\\.")[1], Base64.URL_SAFE));
        JSONObject claims = new JSONObject(payload);
        assertEquals("u1", claims.getString("user"));
        // Hex-encodes the SHA-256 of the answered file: 32 bytes, each written as two lowercase
        // digits by %02x, give a 64-character string that must equal the sha256 claim.
        StringBuilder sha256 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(video.toPath()))) {
            sha256.append(String.format("%02x", b));
        }
        assertEquals("the token signs the file as answered", sha256.toString(), claims.getString("sha256"));
    }

    @Test
    public void chooseVideoAnswersTheFailedCompose() throws Exception {
        int before = scripts.size();
        // The album source makes the app send an ACTION_GET_CONTENT request instead of a capture.
        bridge.bridgeInvoke("{\"action\":\"chooseVideo\",\"callbackKey\":\"cb\",\"param\":{\"sourceType\":[\"album\"],\"quality\":\"Low\"}}");
        // A text file named notes.mp4 is handed back, so composing it fails.
        handBack(Intent.ACTION_GET_CONTENT, device("examples/media/notes.txt", "notes.mp4"));
        JSONObject answer = MediaJsApiTest.answer(scripts, before);
        // A failed call answers with res "0" and an errCode inside data, here 10005.
        assertEquals("0", answer.getString("res"));
        assertEquals(10005, answer.getJSONObject("data").getInt("errCode"));
    }

    @Test
    public void previewVideoOpensTheViewer() throws Exception {
        // The video sits in the media service's Movies folder and is passed to the page API by its
        // scheme path.
        File video = new File(media.fileDir(Environment.DIRECTORY_MOVIES), "walk.mp4");
        Files.copy(Paths.get("examples/media/walk.mp4"), video.toPath());
        JSONObject answer = call("previewVideo", "{\"urls\":[\"" + media.toSchemePath(video) + "\"]}");
        assertEquals("1", answer.getString("res"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // An empty urls list answers errCode 10012.
        assertEquals(10012, call("previewVideo", "{\"urls\":[]}").getJSONObject("data").getInt("errCode"));
    }

    @Test
    public void saveVideoToAlbumPutsItInTheMovies() throws Exception {
        File video = new File(media.fileDir(Environment.DIRECTORY_MOVIES), "trip.mp4");
        Files.copy(Paths.get("examples/media/walk.mp4"), video.toPath());
        assertEquals("1", call("saveVideoToAlbum", "{\"src\":\"" + media.toSchemePath(video) + "\"}").getString("res"));
        // The album is checked through MediaStore: the first video row must carry the source
        // file's name.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DISPLAY_NAME}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("trip.mp4", cursor.getString(0));
        }
        // A scheme path to a file that does not exist answers errCode 10014.
        assertEquals(10014, call("saveVideoToAlbum", "{\"src\":\"yytxfile://files/Movies/none.mp4\"}")
                .getJSONObject("data").getInt("errCode"));
    }
}

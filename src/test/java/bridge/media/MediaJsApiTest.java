/*
 * Robolectric tests that drive the media JS actions the way a page does: each test builds a JSON
 * call with an action, a param and the callback key "cb", passes it to the JsBridge's
 * bridgeInvoke, and reads the answer from the scripts the bridge sends to the page. setUp must run
 * first in every test, because it clears static caches in the service manager and FileProvider,
 * registers a back camera with two camcorder profiles, starts a themed activity and sets up the
 * bridge for the host. Picker actions are answered by pick, which replays a GET_CONTENT result
 * carrying content Uris. File actions take scheme paths from the media service. Several tests
 * recreate the activity in the middle of a flow to check that the answer still reaches the page.
 */
package bridge.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.base.service.IDGMediaService;
import com.zendemex.module.media.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import app.shake.ActionChooserFragment;
import app.shake.ActionConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media JS APIs as a page calls them: through the bridge engine, the registry and the media service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJsApiTest {

    /**
     * Used both for the BridgeConfig providers and for sourceHost, so the bridge looks up the
     * actions registered for the same host it is called from.
     */
    private static final String HOST = "zendemex";
    /**
     * The sink passed to createBridge appends every script for the page here. Helpers find a
     * call's answer by the list size recorded just before the call.
     */
    private final List<String> scripts = new ArrayList<>();
    private AppCompatActivity activity;
    private ActivityController<AppCompatActivity> controller;
    private JsBridge bridge;
    /**
     * Looked up only after the caches are cleared, so the service belongs to this test's
     * application and folders.
     */
    private IDGMediaService media;

    @Before
    public void setUp() throws Exception {
        // each test has its own app folders: forget the media service and FileProvider roots of the last one
        for (Object[] cache : new Object[][]{{DGServiceManager.class, "instances"}, {FileProvider.class, "sCache"}}) {
            // Both fields are private statics reached by reflection, and clear() casts each to a
            // Map. A rename or a type change in either class makes setUp throw.
            java.lang.reflect.Field field = ((Class<?>) cache[0]).getDeclaredField((String) cache[1]);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        }
        // Points the framework environment at this test's application before the bridge and the
        // media service below are created.
        FrameworkFacade.INSTANCE.getEnvironment().setApp(RuntimeEnvironment.getApplication());
        // the device's back camera and its camcorder profiles
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing. The profiles below are added for the same id.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // Camera 0 gets a low-quality profile (176x144 frames) and a 480P profile (720x480), so it
        // has more than one quality level.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_LOW, 2, 2, 64000, 15, 176, 144, 3, 12200, 8000, 1));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 2));
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompat needs an AppCompat theme when the
        // activity is created.
        controller.get().setTheme(com.zendemex.app.R.style.AppTheme);
        activity = controller.setup().get();
        // as the bridge module sets it up for the app's host
        Bridge.init(activity, new BridgeConfig.Builder(activity, HOST)
                .addConverterFactory(ConverterFactory.create()).addCustomProviders(HOST).addProviders(HOST).build());
        // Only the host and the context are real. The UI controller, event controller and event
        // sender are null, so these tests exercise only actions that can answer without them.
        BridgeSource source = new BridgeSource() {
            public String sourceHost() { return HOST; }
            public android.content.Context context() { return activity; }
            public UiControllerProvider uiController() { return null; }
            public EventController eventController() { return null; }
            public EventSender eventSender() { return null; }
        };
        // scripts::add is the page-script sink, so every answer the bridge produces ends up in
        // scripts.
        bridge = (JsBridge) Bridge.createBridge(source, scripts::add);
        media = DGServiceManager.requiredGet(IDGMediaService.class);
    }

    /** Sends one call as the page does and waits for the app's answer: {res, data}. */
    private JSONObject call(String action, String param) throws Exception {
        // The size is taken before invoking so answer returns this call's script and not an
        // earlier one. A malformed param string throws JSONException here, before anything reaches
        // the bridge.
        int before = scripts.size();
        bridge.bridgeInvoke(new JSONObject().put("action", action).put("param", new JSONObject(param))
                .put("callbackKey", "cb").toString());
        return answer(scripts, before);
    }

    /** Waits for the app's answer: the first script the page got after the first {@code before}, as {res, data}. */
    static JSONObject answer(List<String> scripts, int before) throws Exception {
        // Polls up to 500 rounds, each idling the main looper and then sleeping 10 ms. Some
        // actions answer from background work, so a single idle is not enough.
        for (int i = 0; i < 500 && scripts.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the page got an answer", scripts.size() > before);
        // Index before is the first script sent after the call, even if more scripts arrive later.
        String script = scripts.get(before);
        // Slices between `"cb", ` (6 characters, hence + 6) and the last `);}`. For example,
        // `...("cb", {"res":"1"});}` gives `{"res":"1"}`. This only works while the callback key
        // is cb.
        String payload = script.substring(script.indexOf("\"cb\", ") + 6, script.lastIndexOf(");}"));
        return new JSONObject(payload);
    }

    /**
     * Writes a solid-colour PNG of w by h pixels under cache/gallery, which lies outside the media
     * service's dirs, so any action that picks it must copy or read it through its content Uri.
     */
    private static File image(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Uri shared(File file) {
        // Returns a content Uri, so the authority must be one the app's FileProvider declares. The
        // cache in sCache is cleared in setUp so the roots match this test's folders.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.zendemex.app.provider", file);
    }

    /** Plays the gallery or file manager: hands back the files for the app's pending GET_CONTENT. */
    private void pick(File... files) {
        // Idles first so the action has actually called startActivityForResult before the request
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The first file is both the data Uri and the first ClipData item. Later files are only
        // extra clip items, so a one-file pick still carries a one-item ClipData.
        Intent data = new Intent().setData(shared(files[0]));
        ClipData clip = ClipData.newRawUri("", shared(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(shared(files[i])));
        }
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    private String schemePath(File file) throws Exception {
        // Copies the file into the cache Pictures dir, because toSchemePath maps only files inside
        // the media dirs. REPLACE_EXISTING lets a test reuse a name.
        File copy = new File(media.cacheDir(android.os.Environment.DIRECTORY_PICTURES), file.getName());
        Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return media.toSchemePath(copy);
    }

    @Test
    public void moduleStartMakesTheMediaDirsThatSchemePathsName() throws Exception {
        // as the router tells its modules, a while after the start
        for (Object module : com.zendemex.library.router.RouterTable.INSTANCE.modules()) {
            if (module instanceof com.zendemex.module.media.DGMediaModuleProvider) {
                ((com.zendemex.module.media.DGMediaModuleProvider) module).onModuleChanged(RuntimeEnvironment.getApplication());
            }
        }
        // Waits up to 300 rounds of 10 ms for the external Download dir, taken as the sign that
        // the dirs have been made.
        for (int i = 0; i < 300 && !new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Download").isDirectory(); i++) {
            Thread.sleep(10);
        }
        // Eight dirs in all. The keys such as cache/Pictures and files/Documents are the roots
        // that scheme paths name.
        assertEquals(8, media.mediaDirs().size());
        assertTrue("cache media stay out of the gallery", new File(media.mediaDirs().get("cache/Pictures"), ".nomedia").isFile());
        File doc = new File(media.mediaDirs().get("files/Documents"), "a.txt");
        assertEquals("yytxfile://files/Documents/a.txt", media.toSchemePath(doc));
        assertEquals(doc.getPath(), media.toFilePath("yytxfile://files/Documents/a.txt"));
        // A path whose `..` segments climb out of the media dirs resolves to null instead of a
        // file.
        assertEquals(null, media.toFilePath("yytxfile://files/Documents/../../shared_prefs/x.xml"));
    }

    @Test
    public void chooseImagePicksSeveralAndDrawsTheWatermark() throws Exception {
        // The two images have swapped dimensions, so the width and height in tempFiles show which
        // file came first.
        File sky = image("sky.png", 64, 48, Color.BLUE);
        File grass = image("grass.png", 48, 64, Color.GREEN);
        ByteArrayOutputStream mark = new ByteArrayOutputStream();
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.PNG, 100, mark);
        // A 4x4 red PNG sent as a base64 data URI. With position 2 the test expects it in the
        // bottom-right corner.
        String watermark = "data:image/png;base64," + Base64.encodeToString(mark.toByteArray(), Base64.NO_WRAP);
        int before = scripts.size();
        bridge.bridgeInvoke(new JSONObject().put("action", "chooseImage").put("callbackKey", "cb")
                .put("param", new JSONObject().put("sourceType", new JSONArray().put("album")).put("count", 2)
                        .put("sizeType", new JSONArray().put("original"))
                        .put("watermarks", new JSONArray().put(new JSONObject().put("image", watermark).put("position", 2))))
                .toString());
        // Both files are returned in one pick, matching count 2.
        pick(sky, grass);
        JSONObject answer = answer(scripts, before);
        assertEquals("1", answer.getString("res"));
        JSONArray files = answer.getJSONObject("data").getJSONArray("tempFiles");
        assertEquals(2, files.length());
        JSONObject first = files.getJSONObject(0);
        assertTrue(first.getString("path").startsWith("yytxfile://"));
        // sizeType original keeps the sky image at 64x48.
        assertEquals(64, first.getInt("width"));
        assertEquals(48, first.getInt("height"));
        Bitmap result = BitmapFactory.decodeFile(media.toFilePath(first.getString("path")));
        // (63, 47) is the last pixel of the 64x48 image, so it must be the red mark. (2, 2) near
        // the top left must still be the sky's blue.
        assertEquals("watermark at the bottom right", Color.RED, result.getPixel(63, 47));
        assertEquals(Color.BLUE, result.getPixel(2, 2));
    }

    @Test
    public void chooseImageCancelledAnswersTheError() throws Exception {
        int before = scripts.size();
        bridge.bridgeInvoke(new JSONObject().put("action", "chooseImage").put("callbackKey", "cb")
                .put("param", new JSONObject().put("sourceType", new JSONArray().put("album"))).toString());
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled picker with no data intent must still produce an answer, with res "0".
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        JSONObject answer = answer(scripts, before);
        assertEquals("0", answer.getString("res"));
    }

    @Test
    public void compressCutAndScaleWriteNewImages() throws Exception {
        String src = schemePath(image("photo.png", 80, 60, Color.YELLOW));
        // The 80x60 source is cut from (10, 20). The width is clamped to 80 - 10 = 70, while the
        // height of 30 fits in 60 - 20 = 40 and is kept.
        JSONObject cut = call("cutImage", "{\"src\":\"" + src + "\",\"dx\":10,\"dy\":20,\"width\":100,\"height\":30}");
        assertEquals("1", cut.getString("res"));
        assertEquals(70, cut.getJSONObject("data").getJSONObject("imageFile").getInt("width"));
        assertEquals(30, cut.getJSONObject("data").getJSONObject("imageFile").getInt("height"));
        // A ratio of 50 halves the 80-pixel width to 40.
        JSONObject scaled = call("scaleImage", "{\"src\":\"" + src + "\",\"ratio\":50}");
        assertEquals(40, scaled.getJSONObject("data").getJSONObject("imageFile").getInt("width"));
        JSONObject compressed = call("compressImage", "{\"src\":\"" + src + "\",\"quality\":30}");
        String out = compressed.getJSONObject("data").getJSONObject("imageFile").getString("path");
        assertTrue(new File(media.toFilePath(out)).isFile());
        // Compression writes a new file and never overwrites the source.
        assertTrue(!out.equals(src));

        // Quality 0 is rejected with errCode 10001.
        JSONObject badQuality = call("compressImage", "{\"src\":\"" + src + "\",\"quality\":0}");
        assertEquals("0", badQuality.getString("res"));
        assertEquals(10001, badQuality.getJSONObject("data").getInt("errCode"));
        // A scheme path to a file that does not exist gives errCode 10012.
        JSONObject missing = call("cutImage", "{\"src\":\"yytxfile://cache/Pictures/none.png\",\"width\":1,\"height\":1}");
        assertEquals(10012, missing.getJSONObject("data").getInt("errCode"));
        File notes = new File(media.cacheDir(android.os.Environment.DIRECTORY_PICTURES), "notes.png");
        // A .png name holding text bytes, so decoding fails even though the file exists.
        Files.write(notes.toPath(), "apples".getBytes());
        JSONObject notImage = call("cutImage", "{\"src\":\"" + media.toSchemePath(notes) + "\",\"width\":1,\"height\":1}");
        assertEquals("0", notImage.getString("res"));
        // cutImage and compressImage answer an undecodable file with the same message.
        assertEquals("图片加载失败", notImage.getJSONObject("data").getString("msg"));
        JSONObject notImageCompressed = call("compressImage", "{\"src\":\"" + media.toSchemePath(notes) + "\",\"quality\":30}");
        assertEquals("图片加载失败", notImageCompressed.getJSONObject("data").getString("msg"));
    }

    @Test
    public void markupImageOpensTheEditorAndAnswersTheSavedImage() throws Exception {
        String src = schemePath(image("plan.png", 50, 40, Color.WHITE));
        int before = scripts.size();
        // the clock starts over in each test: forget the editor launch of an earlier one
        java.lang.reflect.Field lastClick = app.base.common.click.FastClick.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        bridge.bridgeInvoke("{\"action\":\"markupImage\",\"callbackKey\":\"cb\",\"param\":{\"src\":\"" + src
                + "\",\"saveToAlbum\":false,\"doneTitle\":\"Done\"}}");
        Intent editorIntent = null;
        // The editor starts asynchronously, so this polls up to 200 times for the started intent.
        for (int i = 0; i < 200 && editorIntent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            editorIntent = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(editorIntent);
        ActivityController<com.zendemex.module.media.view.MediaImageEditActivity> editor =
                Robolectric.buildActivity(com.zendemex.module.media.view.MediaImageEditActivity.class, editorIntent).setup();
        // a rotation recreates the editor while the user edits: the new one still answers the page
        editor.recreate();
        editor.get().findViewById(R.id.tv_save).performClick();
        JSONObject answer = answer(scripts, before);
        JSONObject file = answer.getJSONObject("data").getJSONObject("imageFile");
        assertTrue(file.getString("path").startsWith("yytxfile://"));
        // Without edits, the saved image keeps the source width of 50.
        assertEquals(50, file.getInt("width"));
    }

    @Test
    public void previewImageShowsTheImageInTheViewer() throws Exception {
        String src = schemePath(image("view.png", 10, 10, Color.GRAY));
        JSONObject answer = call("previewImage", "{\"urls\":[\"" + src + "\"],\"current\":\"" + src + "\"}");
        assertEquals("1", answer.getString("res"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a content Uri, not the yytxfile scheme path the page sent.
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void captureVideoSavesTheFrameAtTheTime() throws Exception {
        File video = new File(media.cacheDir(android.os.Environment.DIRECTORY_MOVIES), "walk.mp4");
        // Reads the sample clip relative to the working directory, so the test must run from the
        // module root.
        Files.copy(Paths.get("examples/media/clip.mp4"), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // The shadow reports a duration of 4000 ms. The frame is registered at 2,000,000 µs, which
        // is the time of 2 seconds requested below.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(source, 2_000_000L, frame);
        String path = media.toSchemePath(video);
        JSONObject answer = call("captureVideo", "{\"path\":\"" + path + "\",\"time\":2}");
        assertEquals("1", answer.getString("res"));
        assertEquals(32, answer.getJSONObject("data").getInt("width"));
        // 9 s is past the 4 s duration, so there is no frame and the answer is errCode 10012.
        JSONObject late = call("captureVideo", "{\"path\":\"" + path + "\",\"time\":9}");
        assertEquals(10012, late.getJSONObject("data").getInt("errCode"));
    }

    @Test
    public void saveDataThenOpenFileAndChooseFile() throws Exception {
        // The fileName `../list.txt` still lands in files/Documents as list.txt. startsWith below
        // allows the name to gain a suffix.
        JSONObject saved = call("saveData", "{\"data\":\"tea, rice\",\"fileName\":\"../list.txt\"}");
        assertEquals("1", saved.getString("res"));
        String path = saved.getJSONObject("data").getString("path");
        assertTrue(path, path.startsWith("yytxfile://files/Documents/list.txt"));
        assertEquals("tea, rice", new String(Files.readAllBytes(Paths.get(media.toFilePath(path)))));

        JSONObject opened = call("openFile", "{\"src\":\"" + path + "\"}");
        assertEquals("1", opened.getString("res"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The MIME type follows from the .txt extension.
        assertEquals("text/plain", view.getType());
        // Opening a missing file gives errCode 10014.
        assertEquals(10014, call("openFile", "{\"src\":\"yytxfile://files/Documents/none.txt\"}")
                .getJSONObject("data").getInt("errCode"));

        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "apples".getBytes());
        int before = scripts.size();
        bridge.bridgeInvoke("{\"action\":\"chooseFile\",\"callbackKey\":\"cb\",\"param\":{}}");
        pick(notes);
        JSONObject chosen = answer(scripts, before);
        assertEquals("notes.txt", chosen.getJSONObject("data").getString("name"));
        assertTrue(chosen.getJSONObject("data").getString("path").startsWith("yytxfile://cache/Documents/"));
        // The helper fragment is removed once the answer has been sent.
        assertNull("the picker's fragment is gone", activity.getSupportFragmentManager().findFragmentByTag("chooseFile"));

        // the screen is recreated (a rotation) while the file manager is open
        before = scripts.size();
        bridge.bridgeInvoke("{\"action\":\"chooseFile\",\"callbackKey\":\"cb\",\"param\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        // The request is captured before recreation so its result can be delivered to the new
        // activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest start-for-result on the new activity is openFile's viewer, which shows the
        // picker was not launched a second time.
        assertEquals("the picker does not open again (the last start is openFile's viewer)", Intent.ACTION_VIEW,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
        // Only a data Uri is sent, with no ClipData, so a single file must be read from getData.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(shared(notes)));
        assertEquals("notes.txt", answer(scripts, before).getJSONObject("data").getString("name"));
    }

    @Test
    public void chooseImageWhileTheScreenIsStoppedAnswersWhenItComesBack() throws Exception {
        File sky = image("later.png", 16, 12, Color.BLUE);
        // The call arrives while the activity is stopped, so the picker is expected to open only
        // after the resume below.
        controller.pause().stop();
        int before = scripts.size();
        bridge.bridgeInvoke(new JSONObject().put("action", "chooseImage").put("callbackKey", "cb")
                .put("param", new JSONObject().put("sourceType", new JSONArray().put("album"))).toString());
        controller.start().resume();
        pick(sky);
        JSONObject answer = answer(scripts, before);
        assertEquals("1", answer.getString("res"));
        assertEquals(16, answer.getJSONObject("data").getJSONArray("tempFiles").getJSONObject(0).getInt("width"));
    }

    @Test
    public void cameraAndRecorderHandBackTheOutputUri() throws Exception {
        // Both permissions are granted so the chooser goes straight to the capture intents without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        List<Object> results = new ArrayList<>();
        // The listener records every outcome in order, so index 0 is the video flow and index 1 is
        // the photo flow.
        ActionChooserFragment.UriCallback listener = new ActionChooserFragment.UriCallback() {
            public void onUriResult(Uri uri) { results.add(uri); }
            public void onCancel() { results.add("cancel"); }
            public void onError(String errMsg) { results.add(errMsg); }
        };
        // a recorder that writes to the output Uri it was given and answers OK without a result intent
        Uri movie = shared(new File(media.cacheDir(android.os.Environment.DIRECTORY_MOVIES), "rec.mp4"));
        ActionConfig video = ActionConfig.forVideoCapture(activity);
        // An explicit output Uri is set. The recorder replies with a null intent, so the listener
        // must get this Uri from the config.
        video.setUri(movie);
        ActionChooserFragment.show(activity, video.setListener(listener));
        shadowOf(Looper.getMainLooper()).idle();
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(movie, results.get(0));

        // the screen is recreated (a rotation) while the camera is open
        ActionConfig photo = ActionConfig.forPhotoCapture(activity);
        ActionChooserFragment.show(activity, photo.setListener(listener));
        shadowOf(Looper.getMainLooper()).idle();
        Intent take = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        controller.recreate();
        // The result is delivered to the recreated activity, with the request captured before
        // recreation.
        shadowOf(controller.get()).receiveResult(take, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(photo.getUri(), results.get(1));
        // The chooser fragment removes itself after delivering the result.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ActionChooser"));
    }
}

/*
 * Drives the media module's image editor end to end on Robolectric. It writes a small white PNG,
 * launches the editor through ImageEditorFactory from a bare host activity, draws one stroke with
 * touch events, undoes and redoes it, and saves. The saved result is checked through the listener
 * and by reading pixels back from the written file.
 */
package doodle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zendemex.library.media.doodle.DoodleView;
import com.zendemex.library.media.model.entity.EditResult;
import com.zendemex.module.media.R;
import com.zendemex.module.media.view.MediaImageEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Bitmap compress, decode and getPixel work on real pixels, which the
 * checks at the end rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorTest {

    @Test
    public void editorOpensDrawsUndoesAndSaves() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "white.png");
        // 40 by 30 pixels; the saved result must keep exactly this size.
        Bitmap white = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File saveDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edits");
        // A one-element array, so the anonymous listener can hand the result back to the test.
        final EditResult[] saved = new EditResult[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // the clock starts over in each test: forget the editor launch of an earlier one
        java.lang.reflect.Field lastClick = app.base.common.click.FastClick.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // The field is static, so setLong takes null as its object.
        lastClick.setLong(null, 0L);
        ImageEditorFactory.of(host).createBuilder()
                .setImagePath(image.getAbsolutePath())
                .setSavePath(saveDir.getAbsolutePath())
                .launch(new ImageEditorFactory.DoodleListener() {
                    @Override
                    public void onSaved(EditResult editResult) {
                        saved[0] = editResult;
                    }

                    @Override
                    public void onError(String reason) {
                        // Any error or cancel fails the test from inside the editor's callback.
                        throw new AssertionError(reason);
                    }

                    @Override
                    public void onCancel() {
                        throw new AssertionError("cancel");
                    }
                });
        // launch only records the start on the host; the test then builds the editor itself from
        // that intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaImageEditActivity.class.getName(), started.getComponent().getClassName());
        MediaImageEditActivity editor = Robolectric.buildActivity(MediaImageEditActivity.class, started).setup().get();
        // Runs work posted during setup, so the DoodleView is laid out and has a size before the
        // touches use it.
        shadowOf(Looper.getMainLooper()).idle();

        DoodleView view = editor.doodleView;
        // The stroke runs along the view's vertical middle, which the pixel checks at rows 14 and
        // 15 look for.
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the stroke starts 2 px in from the left edge.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        // Moves in 10 px steps and stops 2 px short of the right edge, so every point stays inside
        // the view.
        for (int x = 10; x <= view.getWidth() - 2; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() - 2, y, 0));
        // The whole down, move and up gesture makes exactly one item.
        assertEquals(1, view.getItemCount());

        editor.findViewById(R.id.iv_undo).performClick();
        assertEquals(0, view.getItemCount());
        // Undo moves the item onto the redo list rather than dropping it.
        assertEquals(1, view.getRedoItemCount());
        editor.findViewById(R.id.iv_redo).performClick();
        assertEquals(1, view.getItemCount());

        assertNull(saved[0]);
        editor.findViewById(R.id.iv_save).performClick();
        // The listener has already run by the time performClick returns.
        assertNotNull(saved[0]);
        // Saved at the image's own 40 by 30 size, not at the view's size.
        assertEquals(40, saved[0].getWidth());
        assertEquals(30, saved[0].getHeight());
        assertTrue(saved[0].getPath().startsWith(saveDir.getAbsolutePath()));
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // Rows 14 and 15 straddle the midline of the 30-pixel image, and the lower green value of
        // the two counts, so a stroke on either row passes. White has green 255, so a value under
        // 200 means the stroke is there.
        int across = Math.min(Color.green(result.getPixel(20, 14)), Color.green(result.getPixel(20, 15)));
        assertTrue("the stroke is drawn into the saved image", across < 200);
        // A pixel near the top stays pure white, so the stroke did not spread over the whole
        // image.
        assertEquals(Color.WHITE, result.getPixel(20, 2));
        // Saving also closes the editor.
        assertTrue(editor.isFinishing());
    }
}

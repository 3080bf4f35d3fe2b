package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;

/**
 * The device's video decoder as AppHost plays it: it reads an MP4's length and picture size from
 * its boxes and hands back a plain grey frame of that size for any time within the video (no
 * codec decodes the pictures here).
 */
@Implements(MediaMetadataRetriever.class)
public class DeviceDecoder extends ShadowMediaMetadataRetriever {

    /**
     * Stays -1 until an MP4 is read. Until then width is 0 too, so getFrameAtTime passes every
     * call on to the shadow.
     */
    private long durationMs = -1;
    private int width;
    private int height;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try (InputStream in = new FileInputStream(path)) {
            read(DataSource.toDataSource(path), in);
        } catch (Exception e) {
            // not an MP4: the decoder knows nothing of it
        }
        // This runs even when read gave up, so the shadow still registers the source and applies
        // its own metadata and frames for it.
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            read(DataSource.toDataSource(context, uri), in);
        } catch (Exception e) {
            // not an MP4: the decoder knows nothing of it
        }
        super.setDataSource(context, uri);
    }

    private void read(DataSource source, InputStream in) throws Exception {
        byte[] bytes = in.readAllBytes();
        // An MP4 starts with a box whose 4-byte size is followed by the type "ftyp". Any other
        // input returns here, and no metadata is added.
        if (bytes.length < 8 || !"ftyp".equals(new String(bytes, 4, 4, StandardCharsets.ISO_8859_1))) {
            return;
        }
        IsoFile file = new IsoFile(Channels.newChannel(new ByteArrayInputStream(bytes)));
        MovieHeaderBox header = file.getMovieBox().getMovieHeaderBox();
        // This converts timescale units to milliseconds. For example, a duration of 90000 at
        // timescale 30000 gives 3000 ms. A timescale of 0 throws, and the caller's catch swallows
        // it.
        durationMs = header.getDuration() * 1000 / header.getTimescale();
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        for (TrackBox track : file.getMovieBox().getBoxes(TrackBox.class)) {
            TrackHeaderBox trackHeader = track.getTrackHeaderBox();
            // Only the first track with a nonzero width sets the size. Tracks with width 0 never
            // do, and later tracks are ignored.
            if (trackHeader.getWidth() > 0 && width == 0) {
                width = (int) trackHeader.getWidth();
                height = (int) trackHeader.getHeight();
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            }
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // timeUs is in microseconds and durationMs in milliseconds, hence the factor 1000. A 3000
        // ms video gives frames up to 3,000,000 µs, and negative times also get a frame. The
        // option is ignored.
        if (width == 0 || timeUs > durationMs * 1000) {
            return super.getFrameAtTime(timeUs, option);
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        // Goes through the two-argument version, so this call gets the same grey frame as time 0.
        return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
}

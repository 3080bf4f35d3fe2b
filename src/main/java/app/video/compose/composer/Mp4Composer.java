/*
 * Remuxes srcPath into destPath with mp4parser. MovieCreator reads the tracks, DefaultMp4Builder
 * builds a new container, and the container is written through the output file's channel. The
 * setters return this for chaining, and compose reads their fields on the worker thread, so they
 * belong before start. start queues compose on one executor shared by every instance, so jobs run
 * one after another. Listener calls arrive on that worker thread: progress 0.5 after parsing, 1.0
 * after writing, then written bytes and completion. Any exception goes to onFailed instead.
 */
package app.video.compose.composer;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.video.compose.filter.GlOverlayFilter;

/**
 * Writes a video into a new MP4 file on a background thread and reports to its listener.
 * The tracks are re-muxed into a fresh container; the frames are not re-encoded, so the size, the
 * filter and the audio bit rate are kept but not applied.
 */
public class Mp4Composer {

    public interface Listener {

        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);

        void onWrittenBytes(long bytes);
    }

    /**
     * Static, so all composers in the process share one worker thread, and jobs run in the order
     * they were started.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final String srcPath;
    private final String destPath;
    private GlOverlayFilter filter;
    private int audioBitRate = -1;
    private int width;
    private int height;
    private Listener listener;
    /**
     * Volatile because cancel is called on the caller's thread while compose reads the flag on the
     * worker.
     */
    private volatile boolean canceled;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer filter(GlOverlayFilter filter) {
        this.filter = filter;
        return this;
    }

    public Mp4Composer audioBitRate(int bitRate) {
        this.audioBitRate = bitRate;
        return this;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        EXECUTOR.execute(this::compose);
        return this;
    }

    public void cancel() {
        canceled = true;
    }

    private void compose() {
        try {
            Movie movie = MovieCreator.build(srcPath);
            progress(0.5);
            // Checked once, after parsing; when it is set by this point, no output file is
            // created.
            if (canceled) {
                if (listener != null) {
                    listener.onCanceled();
                }
                return;
            }
            Container container = new DefaultMp4Builder().build(movie);
            File dest = new File(destPath);
            // try-with-resources closes the stream even when writing throws; the exception then
            // reaches onFailed.
            try (FileOutputStream out = new FileOutputStream(dest)) {
                container.writeContainer(out.getChannel());
            }
            progress(1.0);
            if (listener != null) {
                // The size is read after the stream has closed, so it reflects the bytes on disk.
                listener.onWrittenBytes(dest.length());
                listener.onCompleted();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(e);
            }
        }
    }

    private void progress(double value) {
        if (listener != null) {
            listener.onProgress(value);
        }
    }
}

/*
 * Runs one built OkHttp request on the shared client and turns its outcome into BaseCallback
 * calls. enqueue wraps any body so that writes report upload progress, then sorts the reply into
 * success, HTTP error, parse error or network failure. parseResponse runs on the OkHttp thread,
 * and onSuccess, onFailure and onProgress are posted through the library's callback executor.
 */
package app.kit.common.network.request;

import java.io.IOException;
import java.util.concurrent.Executor;

import app.kit.common.network.request.callback.BaseCallback;
import app.kit.common.network.request.error.RequestError;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One built request, run synchronously with {@link #execute()} or in the background with
 * {@link #enqueue(BaseCallback)}.
 */
public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Blocks the calling thread and returns the raw response, which the caller must close; no
     * callback or progress reporting takes part.
     */
    public Response execute() throws IOException {
        return DGNetworkRequest.getInstance().getHttpClient().newCall(request).execute();
    }

    public <T> void enqueue(final BaseCallback<T> callback) {
        final Executor executor = DGNetworkRequest.getInstance().getCallbackExecutor();
        Request sent = request;
        // Only requests with a body are rebuilt, so a GET keeps its original Request and reports
        // no progress.
        if (request.body() != null) {
            sent = request.newBuilder()
                    .method(request.method(), new ProgressBody(request.body(), callback, executor))
                    .build();
        }
        DGNetworkRequest.getInstance().getHttpClient().newCall(sent).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                final RequestError error = new RequestError(RequestError.CODE_NETWORK, String.valueOf(e.getMessage()));
                executor.execute(() -> callback.onFailure(call, null, error, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // peekBody copies the whole error body into memory, so the copy stays readable
                    // after the original response is closed in the finally block.
                    Response buffered;
                    try {
                        // read the error body here, off the main thread, so the callback can parse it
                        buffered = response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build();
                    } catch (IOException e) {
                        // If the body can't be read, onFailure gets a null response but still the
                        // status code and message.
                        buffered = null;
                    } finally {
                        response.close();
                    }
                    final Response failed = buffered;
                    // Here the code is the HTTP status, e.g. 404, unlike the negative CODE_NETWORK
                    // and CODE_PARSE.
                    final RequestError error = new RequestError(response.code(), response.message());
                    executor.execute(() -> callback.onFailure(call, failed, error, 0));
                    return;
                }
                try {
                    // Parsing happens on the OkHttp thread so that the main thread only receives
                    // the finished result; any exception becomes a CODE_PARSE failure.
                    final T result = callback.parseResponse(response, 0);
                    executor.execute(() -> callback.onSuccess(result, 0));
                } catch (Exception e) {
                    final RequestError error = new RequestError(RequestError.CODE_PARSE, String.valueOf(e.getMessage()));
                    executor.execute(() -> callback.onFailure(call, null, error, 0));
                } finally {
                    // Closed after parsing, whether it succeeded or threw, so parseResponse must
                    // read everything it needs before it returns.
                    response.close();
                }
            }
        });
    }

    /** Counts the bytes written and reports them as upload progress. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final BaseCallback<?> callback;
        private final Executor executor;

        ProgressBody(RequestBody delegate, BaseCallback<?> callback, Executor executor) {
            this.delegate = delegate;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing; each chunk's progress is measured against this total, e.g.
            // 4096 of 16384 bytes gives 0.25.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // The count rises only after the bytes were handed on, so the progress
                    // reported never runs ahead of the data written.
                    super.write(source, byteCount);
                    written += byteCount;
                    final float progress = written * 1.0f / total;
                    // progress is a final local per chunk, so each posted Runnable reports the
                    // count at its own write, not the latest one.
                    executor.execute(() -> callback.onProgress(progress, total, 0));
                }
            });
            delegate.writeTo(counting);
            // Flushes the extra buffer layer so that its last bytes reach the real sink before
            // writeTo returns.
            counting.flush();
        }
    }
}

package app.kit.common.network.request.callback;

import app.kit.common.network.request.error.RequestError;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The answer of one request. {@link #parseResponse} runs on the network thread, the other methods
 * on the request library's callback executor (the main thread).
 */
public abstract class BaseCallback<T> {

    /**
     * @param progress 0..1 of the bytes sent (upload) or received (download)
     * @param total    the total bytes
     */
    public void onProgress(float progress, long total, int id) {
    }

    /** Turns a successful response into the result. */
    public abstract T parseResponse(Response response, int id) throws Exception;

    /**
     * Receives what parseResponse returned, on the main thread; for one request either this or
     * onFailure runs, never both.
     */
    public abstract void onSuccess(T response, int id);

    /**
     * @param response the server's answer (its body still readable) when it came back with an
     *                 error status, else null
     */
    public abstract void onFailure(Call call, Response response, RequestError e, int id);
}

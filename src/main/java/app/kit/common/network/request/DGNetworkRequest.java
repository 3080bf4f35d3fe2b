/*
 * Holds the one shared OkHttp client and the main-thread callback executor for the request
 * library, and hands out a request builder for each HTTP method. Builders made here produce a
 * RequestCall, which reads the client and the executor from the single instance when it runs. A
 * client set with setHttpClient before the first request is the one used; otherwise the first
 * getHttpClient call creates a default client.
 */
package app.kit.common.network.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.kit.common.network.request.builder.OtherRequestBuilder;
import okhttp3.OkHttpClient;

/**
 * The app's request library over OkHttp: {@code DGNetworkRequest.get().url(..).build().enqueue(cb)}.
 * Requests run on the client set by {@link #setHttpClient}; answers reach the callback on the
 * main thread.
 */
public class DGNetworkRequest {

    private static final DGNetworkRequest INSTANCE = new DGNetworkRequest();

    /**
     * Volatile so that the double-checked lazy creation in getHttpClient publishes a fully built
     * client to other threads, and a client set on one thread is seen by the network threads.
     */
    private volatile OkHttpClient httpClient;
    /**
     * Posts each command to a Handler on the main Looper, so callbacks run on the main thread in
     * the order they were posted.
     */
    private final Executor callbackExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static DGNetworkRequest getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the client only for calls created afterwards; a Call already made keeps the client
     * it came from.
     */
    public static void setHttpClient(OkHttpClient client) {
        INSTANCE.httpClient = client;
    }

    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                // Checked again inside the lock so that two threads racing here create only one
                // default client.
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
        }
        return httpClient;
    }

    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    public static OtherRequestBuilder get() {
        return new OtherRequestBuilder("GET");
    }

    public static OtherRequestBuilder post() {
        return new OtherRequestBuilder("POST");
    }

    /**
     * The true flag makes the builder send params as a form body, or as multipart once files are
     * added, instead of sending content.
     */
    public static OtherRequestBuilder postForm() {
        return new OtherRequestBuilder("POST", true);
    }

    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder("PUT");
    }

    public static OtherRequestBuilder putForm() {
        return new OtherRequestBuilder("PUT", true);
    }

    public static OtherRequestBuilder delete() {
        return new OtherRequestBuilder("DELETE");
    }
}

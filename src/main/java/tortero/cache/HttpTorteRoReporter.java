/*
 * Implements LogReporter by sending logs as one blocking POST per call. sendOne wraps its log in a
 * one-item list, so both paths share sendBatch. The outcome always goes to the callback instead of
 * being thrown.
 */
package tortero.cache;

import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.base.service.IDGConfigService;
import com.zendemex.module.network.DGOkHttpManager;

import app.logging2.LogCallback;
import app.logging2.LogReporter;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传日志：POSTs the logs, one per line, to the app server's stats endpoint (relative to the
 * environment's app base URL) through the app's HTTP client. Runs on the caller's (worker) thread.
 */
public class HttpTorteRoReporter implements LogReporter {

    private static final String PATH = "mobile/stat.ashx";
    private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");

    @Override
    public void sendOne(String log, LogCallback callback) {
        sendBatch(Collections.singletonList(log), callback);
    }

    @Override
    public void sendBatch(Collection<String> logs, LogCallback callback) {
        try {
            // The base URL is read on every send, so an environment change applies to the next
            // batch. PATH is appended directly, so appBaseUrl needs a trailing slash.
            String baseUrl = DGServiceManager.requiredGet(IDGConfigService.class)
                    .getAppEnvironmentConfig().appBaseUrl;
            Request request = new Request.Builder()
                    .url(baseUrl + PATH)
                    .post(RequestBody.create(String.join("\n", logs), TEXT))
                    .build();
            // try-with-resources closes the response and releases its connection. A non-2xx status
            // becomes an IOException passed to the callback.
            try (Response response = DGOkHttpManager.INSTANCE.appOkHttpClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(new IOException("stat upload answered " + response.code()));
                }
            }
        } catch (Exception e) {
            // Any exception thrown while building or sending the request ends here and is not
            // rethrown.
            callback.onFailure(e);
        }
    }
}

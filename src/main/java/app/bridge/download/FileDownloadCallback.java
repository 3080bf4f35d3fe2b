/*
 * Streams a successful HTTP response body into a file under targetDir and reports progress along
 * the way. It returns the response code, headers and text paired with the saved file.
 * parseResponse hands the response to downloadToFile. The file name is the one given to the
 * constructor, or else one taken from Content-Disposition or the URL by resolveFileName and
 * parseFileName. Bytes go to a ".temp" file that is renamed once the stream ends. Progress tasks
 * run on the shared callback executor and share progressCounter, which holds the last whole
 * percent reported. A missing body yields a pair of two nulls, and an error or a non-2xx status
 * yields response info with a null file.
 */
package app.bridge.download;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.zendemex.module.bridge.bean.BridgeRequestResp;

import app.kit.common.network.request.DGNetworkRequest;
import app.kit.common.network.request.callback.BaseCallback;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileDownloadCallback extends BaseCallback<Pair<BridgeRequestResp, File>> {

    public final String targetDir;
    public final String fileName;

    /**
     * Holds the last whole percent passed to onProgress, so each progress task can tell whether
     * its value is new; the finally block sets it back to 0 after each download.
     */
    public AtomicInteger progressCounter = new AtomicInteger();

    /**
     *
     * @param destFileDir 文件输出目录
     * @param destFileName 文件名（为空从response获取）
     */
    public FileDownloadCallback(String destFileDir, String destFileName) {
        this.targetDir = destFileDir;
        this.fileName = destFileName;
    }

    @Override
    public Pair<BridgeRequestResp, File> parseResponse(Response response, final int id) throws Exception {
        return downloadToFile(response, id);
    }

    /**
     * 将响应体写入文件，并回调下载进度
     *
     * @param response 响应
     * @param id       请求id
     * @return 响应信息及下载后的文件
     * @throws IOException
     */
    public Pair<BridgeRequestResp, File> downloadToFile(Response response, final int id) throws IOException {
        BridgeRequestResp request;
        InputStream is = null;
        // The body is read 2048 bytes at a time, and each read posts one progress task to the
        // callback executor.
        byte[] b = new byte[2048];
        int len;
        FileOutputStream fileOutputStream = null;
        ResponseBody responseBody = null;
        Headers headers = response.headers();
        // OkHttp's Headers.get gives the last value for a repeated header name, so only one value
        // per name is kept in this map.
        Map responseHeaderMap = new HashMap();
        for (String key : headers.names()) {
            responseHeaderMap.put(key, headers.get(key));
        }
        // The X-Request-ID sent with the request is added to the response headers so the caller
        // can match the result to its request.
        String requestId = response.request().headers().get("X-Request-ID");
        if (requestId != null) {
            responseHeaderMap.put("X-Request-ID", requestId);
        }
        try {
            responseBody = response.body();
            if (responseBody == null)
                return new Pair<>(null, null);
            // For a non-2xx status the body is read as text into the result and no file is
            // written.
            if (!response.isSuccessful()) {
                request = new BridgeRequestResp(responseBody.string(), response.code(), responseHeaderMap);
                return new Pair<>(request, null);
            }
            is = responseBody.byteStream();
            long total = 0;
            final long contentLength = responseBody.contentLength();
            File dir = new File(this.targetDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // An empty constructor name falls back to a name parsed from the response, and then to
            // the current time in milliseconds.
            String name = !TextUtils.isEmpty(this.fileName) ? this.fileName : resolveFileName(response);
            if (name == null) {
                name = String.valueOf(System.currentTimeMillis());
            }

            // Writing goes to "name.temp" and the rename to the plain name happens only after the
            // read loop ends, so an interrupted download never sits under the final name.
            File dest = new File(dir, name + ".temp");

            fileOutputStream = new FileOutputStream(dest);
            while ((len = is.read(b)) != -1) {
                // A final copy of the running total is needed because the anonymous Runnable can
                // only capture effectively final locals.
                final long updated = total + len;
                total += len;
                fileOutputStream.write(b, 0, len);
                DGNetworkRequest.getInstance().getCallbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 51200 of 102400 bytes gives 0.5 and pSmall 50. That is
                        // reported only if it beats the last reported percent, so at most one call
                        // is made per whole percent, except that values of 99 and up are reported
                        // every time.
                        float progress = updated * 1.0f / contentLength;
                        int pSmall = (int) (progress * 100);
                        if (pSmall > progressCounter.get() || pSmall >= 99) {
                            progressCounter.set(pSmall);
                            onProgress(progress, contentLength, id);
                        }
                    }
                });
            }
            fileOutputStream.flush();
            File file = new File(dir, name);
            dest.renameTo(file);
            request = new BridgeRequestResp(responseBody.string(), response.code(), responseHeaderMap);
            return new Pair<>(request, file);
        } catch (Exception e) {
            // Any exception while writing turns into a result that carries the exception message,
            // status code and headers with a null file.
            request = new BridgeRequestResp(e.getMessage(), response.code(), responseHeaderMap);
            return new Pair<>(request, null);
        } finally {
            progressCounter.set(0);
            // Body, stream and file are each closed in their own try, so one close failing does
            // not skip the others.
            try {
                if (responseBody != null)
                    responseBody.close();
            } catch (Exception e) {
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 从响应中解析文件名，优先取Content-Disposition头，其次取url中的文件名
     *
     * @param response 响应
     * @return 文件名
     */
    public static String resolveFileName(Response response) {
        String filename;
        // Content-Disposition is looked up in both spellings before parseFileName, which returns
        // null when neither is present.
        String contentDisposition = response.headers().get("Content-Disposition");
        if (TextUtils.isEmpty(contentDisposition)) {
            contentDisposition = response.headers().get("content-disposition");
        }
        filename = parseFileName(contentDisposition);
        if (TextUtils.isEmpty(filename)) {
            // When the header gives no name, the last URL segment is used, the query string is cut
            // at the first "?", and the result is URL-decoded as UTF-8; a decode failure keeps the
            // undecoded text.
            filename = FileUtils.getFileName(response.request().url().toString());
            if (filename != null && filename.contains("?")) {
                filename = filename.substring(0, filename.indexOf("?"));
            }
            try {
                filename = URLDecoder.decode(filename, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (filename == null) {
            // If no name was found, the lower-case MD5 hex of the full URL is used.
            filename = EncryptUtils.encryptMD5ToString(response.request().url().toString()).toLowerCase(Locale.ROOT);
        }
        // Slashes and backslashes become underscores so the name cannot point into a subdirectory,
        // e.g. "a/b.pdf" becomes "a_b.pdf".
        filename = filename.replace("/", "_");
        filename = filename.replace("\\", "_");
        // 文件名过长时只保留末尾125个字符
        if (filename != null && filename.length() > 125) {
            // Keeping the tail keeps the extension; a 200-character name keeps characters 75 to
            // 199.
            filename = filename.substring(filename.length() - 125);
        }
        return filename;
    }

    /**
     * Returns null for an empty header. Otherwise it tries the filename*=charset''value form,
     * decoding the value with that charset, and then falls back to a plain filename= value decoded
     * as UTF-8.
     */
    public static String parseFileName(String contentDisposition) {
        if (TextUtils.isEmpty(contentDisposition)) {
            return null;
        }
        String filename = null;
        // The filename*=charset''value form is tried first, and its charset is used to decode the
        // value. Named groups need API 26, so older versions compile it without the names.
        Pattern pattern = Pattern.compile(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? "filename\\*=\\s*(?<encoding>[^']*)''(?<filename>.*)" : "filename\\*=\\s*([^']*)''(.*)");
        Matcher matcher = pattern.matcher(contentDisposition);
        // For filename*=UTF-8''a%20b.txt the charset is UTF-8 and the name is "a b.txt". An
        // unknown charset makes decode throw, which leaves filename null so the plain form is
        // tried.
        if (matcher != null && matcher.find()) {
            try {
                // Older versions read the unnamed groups by number, 1 and 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String encoding = matcher.group("encoding");
                    filename = URLDecoder.decode(matcher.group("filename"), encoding);
                } else {
                    if (matcher.groupCount() == 2) {
                        String encoding = matcher.group(1);
                        filename = URLDecoder.decode(matcher.group(2), encoding);
                    }
                }
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(filename)) {
            // The quotes are optional and the lazy group stops before an optional closing quote at
            // the end, so attachment; filename="report.pdf" gives report.pdf.
            pattern = Pattern.compile("filename=\"?(.*?)\"?$");
            matcher = pattern.matcher(contentDisposition);
            if (matcher != null && matcher.find()) {
                filename = matcher.group(1);
                try {
                    filename = URLDecoder.decode(filename, "UTF-8");
                } catch (Exception e) {
                }
            }
        }
        return filename;
    }
}

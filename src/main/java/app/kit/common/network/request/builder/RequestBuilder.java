/*
 * Collects the parts of one HTTP request through chained setters and turns them into an OkHttp
 * Request, which build wraps in a RequestCall. The method and the form flag are fixed at
 * construction. buildRequest puts query parameters into the url, copies the headers and takes a
 * body from buildBody, which picks it from the form flag, the files, the content and the method.
 * The self-typed generic lets the setters return the subclass so that chains keep its type.
 */
package app.kit.common.network.request.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.kit.common.network.request.RequestCall;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

/**
 * Collects one request: url, headers, params, body and files. GET and the form builders send
 * {@code params} as query or form fields; the others send {@code content} with {@code mediaType}
 * and {@code queryParams} in the url.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    protected final String method;
    protected final boolean form;
    protected String url;
    protected Object tag;
    /**
     * LinkedHashMap keeps insertion order, so headers, query parameters and form fields go out in
     * the order they were added; putAll with an existing key replaces its value.
     */
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> queryParams = new LinkedHashMap<>();
    protected MediaType mediaType;
    protected String content;
    /**
     * Read only when form is true; a non-form builder leaves its files out of the body.
     */
    protected final List<FileInput> files = new ArrayList<>();

    protected RequestBuilder(String method, boolean form) {
        this.method = method;
        this.form = form;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // The unchecked cast holds as long as every subclass passes itself as T, as
        // OtherRequestBuilder does.
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public T headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return self();
    }

    public T params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return self();
    }

    public T queryParams(Map<String, String> params) {
        if (params != null) {
            this.queryParams.putAll(params);
        }
        return self();
    }

    public T mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return self();
    }

    public T content(String content) {
        this.content = content;
        return self();
    }

    public T addFile(String name, String fileName, File file, String mimeType) {
        files.add(new FileInput(name, fileName, file, mimeType));
        return self();
    }

    public RequestCall build() {
        return new RequestCall(buildRequest());
    }

    protected Request buildRequest() {
        // url must be set to a well-formed http or https url before build, since HttpUrl.get
        // throws IllegalArgumentException otherwise.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        // GET sends params in the url because it carries no body, e.g. params {a=1} gives ?a=1;
        // every other method puts only queryParams there and keeps params for the form body.
        Map<String, String> query = "GET".equals(method) ? params : queryParams;
        for (Map.Entry<String, String> entry : query.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Entries with a null key or value are skipped, since Headers.Builder rejects nulls.
            if (entry.getKey() != null && entry.getValue() != null) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(headerBuilder.build())
                .method(method, buildBody())
                .tag(tag)
                .build();
    }

    private RequestBody buildBody() {
        // Files switch a form builder to multipart: each param becomes a text part and each file
        // becomes a part with its own field name, file name and mime type.
        if (form && !files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (FileInput input : files) {
                // A file without a mime type is sent as generic binary data.
                String mime = input.mimeType != null ? input.mimeType : "application/octet-stream";
                multipart.addFormDataPart(input.name, input.fileName,
                        RequestBody.create(input.file, MediaType.parse(mime)));
            }
            return multipart.build();
        }
        // A form with no files sends url-encoded fields, even when params is empty.
        if (form) {
            FormBody.Builder formBody = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBody.add(entry.getKey(), entry.getValue());
            }
            return formBody.build();
        }
        // A non-form builder sends content only for methods that allow a body, so content set on a
        // GET never goes out.
        if (content != null && HttpMethod.permitsRequestBody(method)) {
            // A null mediaType leaves the body without a content type.
            return RequestBody.create(content, mediaType);
        }
        // POST and PUT without content still get an empty body because OkHttp refuses those
        // methods without one; GET and DELETE get none.
        return HttpMethod.requiresRequestBody(method) ? RequestBody.create(new byte[0], mediaType) : null;
    }

    /** One file part of a multipart form. */
    protected static class FileInput {
        final String name;
        final String fileName;
        final File file;
        final String mimeType;

        FileInput(String name, String fileName, File file, String mimeType) {
            this.name = name;
            this.fileName = fileName;
            this.file = file;
            this.mimeType = mimeType;
        }
    }
}

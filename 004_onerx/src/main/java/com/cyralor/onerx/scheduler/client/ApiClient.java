/*
 * Calls one HTTP service with OkHttp and Gson. invoke joins basePath and the path into the URL,
 * adds each default header and then Accept, sends any body as UTF-8 JSON, runs the call
 * synchronously and reads the answer into the type it is asked for. Set the base path and headers
 * first, because each invoke reads them as they stand at that moment.
 */
package com.cyralor.onerx.scheduler.client;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP client of the scheduler service: a base path, headers sent with every call, and JSON
 * bodies both ways.
 */
public class ApiClient {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String basePath = "http://localhost";

    private final Map<String, String> defaultHeaders = new LinkedHashMap<>();

    private final OkHttpClient httpClient = new OkHttpClient();

    private final JSON json = new JSON();

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(final String basePath) {
        this.basePath = basePath;
        return this;
    }

    public ApiClient addDefaultHeader(final String name, final String value) {
        defaultHeaders.put(name, value);
        return this;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public JSON getJSON() {
        return json;
    }

    /**
     * Sends the body as JSON and reads the answer into returnType; a non-2xx answer or a failed
     * call raises ApiException.
     */
    public <T> T invoke(final String method, final String path, final Object body, final Type returnType)
            throws ApiException {
        final Request.Builder builder = new Request.Builder().url(basePath + path);
        // header replaces an entry of the same name, so the next line overrides any Accept set
        // among the defaults.
        defaultHeaders.forEach(builder::header);
        builder.header("Accept", "application/json");
        builder.method(method, body == null ? null : RequestBody.create(JSON_TYPE, json.serialize(body)));
        try {
            final Response response = httpClient.newCall(builder.build()).execute();
            // The body is read before the status check so that a failed answer's text can go into
            // ApiException.
            final String text = response.body() == null ? null : response.body().string();
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), response.message(), text);
            }
            // A 2xx answer with an empty body returns null without calling Gson.
            return text == null || text.isEmpty() ? null : json.deserialize(text, returnType);
        } catch (IOException e) {
            // Network failures become an ApiException with code 0 and no body.
            throw new ApiException(e);
        }
    }
}

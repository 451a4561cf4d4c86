/*
 * Builds a JAX-RS request for a URL and sends it as a POST or GET, handing back the raw Response.
 * Both public methods go through request, which first refuses non-https URLs when an encrypted
 * channel is required. It then copies the properties onto the target and the headers onto the
 * builder.
 */
package com.vallalor.maestro.common;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;

import java.util.Map;

/**
 * Sends one HTTP request with JAX-RS and returns the response unread. The caller reads and closes
 * it.
 */
public class HttpRequestor {

    /**
     * Requires an https URL when HttpClientUtils says encrypted channels are required.
     */
    public Response post(String url, Map<String, Object> headers, Map<String, Object> properties, Entity<?> entity) {
        return request(url, headers, properties).post(entity);
    }

    public Response get(String url, Map<String, Object> headers, Map<String, Object> properties) {
        return request(url, headers, properties).get();
    }

    private Invocation.Builder request(String url, Map<String, Object> headers, Map<String, Object> properties) {
        if (HttpClientUtils.isEncryptedChannelRequired() && !url.startsWith("https:")) {
            throw new IllegalArgumentException("An encrypted channel is required, but " + url + " is not https");
        }
        Client client = new HttpClientUtils().getClient(true);
        WebTarget target = client.target(url);
        if (properties != null) {
            for (Map.Entry<String, Object> property : properties.entrySet()) {
                target = target.property(property.getKey(), property.getValue());
            }
        }
        Invocation.Builder builder = target.request();
        if (headers != null) {
            headers.forEach((name, value) -> {
                // Headers with null values are skipped rather than sent, and a null headers map
                // adds no headers at all.
                if (value != null) {
                    builder.header(name, value);
                }
            });
        }
        return builder;
    }
}

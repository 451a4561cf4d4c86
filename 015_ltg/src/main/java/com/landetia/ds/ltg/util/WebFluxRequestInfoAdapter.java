/*
 * Provides the same request accessors for a reactive WebFlux request. Because that request is
 * already Spring's reactive ServerHttpRequest, it is passed to parseForwardedFor directly with no
 * wrapper. Headers are read with getFirst, so repeated headers yield only their first value. Query
 * values are turned from lists into arrays so they reach the same Utils.parseValue.
 */
package com.landetia.ds.ltg.util;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

public class WebFluxRequestInfoAdapter implements RequestInfoAdapter {
    final ServerHttpRequest request;

    public static WebFluxRequestInfoAdapter of(ServerHttpRequest request) {
        return new WebFluxRequestInfoAdapter(request);
    }

    WebFluxRequestInfoAdapter(ServerHttpRequest request) {
        this.request = request;
    }

    // Prefers the address from forwarding headers, falling back to the remote address.
    public String clientIp() {
        // With no forwarding header and a null remote address, ofNullable leaves the Optional
        // empty and the result is "".
        return Optional.ofNullable(UriComponentsBuilder.parseForwardedFor(request, request.getRemoteAddress())).or(() -> Optional.ofNullable(request.getRemoteAddress())).map(InetSocketAddress::getHostString).orElse("");
    }

    public String path() {
        // value() gives the full request path, including any context path.
        return request.getPath().value();
    }

    public Optional<String> userAgent() {
        // HttpHeaders matches names case-insensitively; getFirst drops later values.
        return Optional.ofNullable(request.getHeaders().getFirst("user-agent"));
    }

    public Optional<String> referrer() {
        return Optional.ofNullable(request.getHeaders().getFirst("referer"));
    }

    public Optional<String> accept() {
        return Optional.ofNullable(request.getHeaders().getFirst("accept"));
    }

    public Map<String, Object> queryParameters() {
        return toQueryMap(request.getQueryParams());
    }

    /**
     * Each value list becomes a String array, so ?a=1&a=2 passes a two-element array, matching the
     * servlet form.
     */
    static Map<String, Object> toQueryMap(MultiValueMap<String, String> queryParams) {
        var res = new HashMap<String, Object>();
        queryParams.forEach((key, value) -> res.put(key, Utils.parseValue(value.toArray(String[]::new))));

        return res;
    }
}

/*
 * Adapts a servlet request to the RequestInfoAdapter interface, exposing client address, servlet
 * path, three headers and query parameters. The constructor wraps the request once in Spring's
 * ServletServerHttpRequest, which only clientIp uses for forwarding-header parsing, while the
 * other accessors read the raw servlet request. Missing headers come back as empty Optionals
 * instead of null.
 */
package com.landetia.ds.ltg.util;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.util.UriComponentsBuilder;

public class ServletRequestInfoAdapter implements RequestInfoAdapter {
    final HttpServletRequest request;
    final ServerHttpRequest httpRequest;

    public static ServletRequestInfoAdapter of(HttpServletRequest request) {
        return new ServletRequestInfoAdapter(request);
    }

    ServletRequestInfoAdapter(HttpServletRequest request) {
        this.request = request;
        // Built once here because parseForwardedFor accepts Spring's ServerHttpRequest, not the
        // servlet type.
        httpRequest = new ServletServerHttpRequest(request);
    }

    // Prefers the address from forwarding headers, falling back to the remote address.
    public String clientIp() {
        // getHostString returns the host text as held, without a reverse DNS lookup.
        return Optional.ofNullable(UriComponentsBuilder.parseForwardedFor(httpRequest, httpRequest.getRemoteAddress()))
                .or(() -> Optional.of(httpRequest.getRemoteAddress())).map(InetSocketAddress::getHostString).orElse("");
    }

    public String path() {
        // The servlet path excludes the context path and any extra path info.
        return request.getServletPath();
    }

    public Optional<String> userAgent() {
        return Optional.ofNullable(request.getHeader("user-agent"));
    }

    public Optional<String> referrer() {
        // "referer" is the header's spelling in HTTP, not a typo to correct.
        return Optional.ofNullable(request.getHeader("referer"));
    }

    public Optional<String> accept() {
        return Optional.ofNullable(request.getHeader("accept"));
    }

    public Map<String, Object> queryParameters() {
        return toQueryMap(request.getParameterMap());
    }

    /**
     * Each parameter's whole value array goes to Utils.parseValue, so repeated keys such as
     * a=1&a=2 arrive as one two-element array; the result is a new HashMap without preserved key
     * order.
     */
    static Map<String, Object> toQueryMap(Map<String, String[]> queryParams) {
        var res = new HashMap<String, Object>();
        queryParams.forEach((key, value) -> res.put(key, Utils.parseValue(value)));

        return res;
    }

}

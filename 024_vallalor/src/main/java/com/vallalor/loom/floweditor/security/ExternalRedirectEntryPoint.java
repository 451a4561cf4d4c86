/*
 * Handles an unauthenticated request by redirecting to the login form, passing along the site name
 * and the address the user was trying to reach. The entry point builds a path from the forwarded
 * site name, the request URI and the query string. It wraps that path as an externalRedirect query
 * parameter on the login URL and hands the result to a redirect strategy.
 */
package com.vallalor.loom.floweditor.security;

import com.vallalor.loom.common.helpers.RequestHelpers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * This class redirects to a full login page including the site in the URL.
 */
public class ExternalRedirectEntryPoint implements AuthenticationEntryPoint {

    private final RedirectStrategy redirectStrategy;
    private final String loginFormUrl;

    public ExternalRedirectEntryPoint(final String loginFormUrl) {
        this.loginFormUrl = loginFormUrl;
        DefaultRedirectStrategy strategy = new DefaultRedirectStrategy();
        // Context-relative mode keeps the strategy from prepending the servlet context path to the
        // login URL built here.
        strategy.setContextRelative(true);
        redirectStrategy = strategy;
    }

    @Override
    public void commence(final HttpServletRequest request, final HttpServletResponse response,
                         final AuthenticationException authException)
        throws IOException {
        redirectStrategy.sendRedirect(request, response, buildRedirectUrl(request));
    }

    private String buildRedirectUrl(final HttpServletRequest request)
        throws UnsupportedEncodingException {

        StringBuilder redirectUrl = new StringBuilder();
        final String siteName = RequestHelpers.getForwardedSiteName(request);
        // Example: forwarded site acme and URI /flow/x give the path /site/acme/flow/x; a blank
        // site leaves the path as just the URI.
        if (StringUtils.isNotBlank(siteName)) {
            redirectUrl.append(String.format("/site/%s", siteName));
        }
        redirectUrl.append(request.getRequestURI());
        UriComponentsBuilder externalRedirect = UriComponentsBuilder.fromPath(redirectUrl.toString());
        // The original query string is carried over only when the request had one, so no bare
        // question mark is added.
        if (request.getQueryString() != null) {
            externalRedirect.query(request.getQueryString());
        }

        // A blank or missing site still adds the site parameter, with an empty value.
        final UriComponentsBuilder redirectUri = UriComponentsBuilder.fromPath(loginFormUrl)
            .queryParam("site", StringUtils.isNotBlank(siteName) ? siteName : "")
            .queryParam("externalRedirect", externalRedirect.toUriString());

        return redirectUri.toUriString();
    }
}

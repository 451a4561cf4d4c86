package com.vallalor.loom.rest.security;

import com.vallalor.loom.common.helpers.HttpErrorHelpers;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Any path containing ../ is rejected with 403. Only /api paths need an Authorization header equal
 * to the configured token. All other paths pass through unchecked.
 */
public class SecureApiTokenFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(SecureApiTokenFilter.class);
	private static final String AUTHORIZATION = "authorization";
	private static final String PARENT_DIRECTORY = "../";
	private final String expectedToken;

	public SecureApiTokenFilter(final String token) {
		this.expectedToken = token;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response,
	                     final FilterChain filterChain) throws IOException, ServletException {
		// Extract token from Authorization header and check against expected value
		final HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		try {
			// getRequestURL excludes the query string, so only the path is inspected. A URL the
			// URI parser rejects leads to a 400.
			final URI uri = new URI(httpServletRequest.getRequestURL().toString());
			String rawPath = uri.getRawPath();
			String decodedPath = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
			// If decodePath or rawPath contains "../", the path traverses up in the directory structure.
			// We reject the request to avoid it mistakenly passing the token verification path
			if (rawPath.contains(PARENT_DIRECTORY) || decodedPath.contains(PARENT_DIRECTORY)) {
				logger.error("The request bypasses the authorization header check");
				HttpErrorHelpers.sendJsonError((HttpServletResponse) response, 403);
				return;
			}

			// Repeated slashes are collapsed so that //api or /api//x still count as API requests
			// and are not let through unchecked.
			String path = normalizePath(decodedPath);
			if (!isApiRequest(path)) {
				// If uri is not '/api' or '/api/...', continue down the filter chain
				filterChain.doFilter(request, response);
				return;
			}

			final String token = httpServletRequest.getHeader(AUTHORIZATION);
			// MessageDigest.isEqual does not return early at the first differing byte. A missing
			// header is treated the same as a wrong one.
			if (token == null || !MessageDigest.isEqual(token.getBytes(), expectedToken.getBytes())) {
				logger.error("The token in the header does not match the expected access token");
				// Return a 401 if the authorization header is missing or has a wrong value
				HttpErrorHelpers.sendJsonError((HttpServletResponse) response, 401);
			} else {
				// If authorization header is valid, continue down the filter chain
				filterChain.doFilter(request, response);
			}
		} catch (URISyntaxException e) {
			// Return a 400 if the request has a bad syntax
			logger.error("The request is syntactically incorrect");
			HttpErrorHelpers.sendJsonError((HttpServletResponse) response, 400);
		}
	}

	@Override
	public void destroy() {
	}

	private boolean isApiRequest(String path) {
		if (path == null || path.isEmpty()) {
			return false;
		}
		String loweredPath = path.toLowerCase();
		// The match ignores case, so /API/x is protected too. /apix is not an API path.
		return loweredPath.equals("/api") || loweredPath.startsWith("/api/");
	}

	private String normalizePath(String path) {
		if (path == null || path.isEmpty()) {
			// An empty path is treated as root, which is never an API request.
			return "/";
		}
		String normalized = path.replaceAll("/+", "/");
		if (!normalized.startsWith("/")) {
			normalized = "/" + normalized;
		}
		return normalized;
	}
}

package com.vallalor.loom.rest.logging;

import com.google.common.base.Stopwatch;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;

import jakarta.servlet.AsyncEvent;
import jakarta.servlet.AsyncListener;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.MDC;

/**
 * This filter logs "rest-api-handler-begin" and "rest-api-handler-end" events around each REST request.
 *
 * <p>The begin event has the attributes method and path; the end event additionally has
 * response-status and elapsed (in seconds).
 */
public class ApiLoggingFilter implements Filter {
    private static final StructuredLogger structuredLogger =
            StructuredLogger.getLogger(ApiLoggingFilter.class);

    @Override
    public void init(final FilterConfig config) throws ServletException {
        // Intentional no-op
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        // The casts assume an HTTP servlet container. A non-HTTP request fails here with
        // ClassCastException.
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;
        // Captured on the request thread before the chain runs, so an async completion can restore
        // it later. It may be null if no MDC context is set.
        final Map<String, String> contextMapForAsyncRequests = MDC.getCopyOfContextMap();
        // Started before the begin event and never stopped. It keeps measuring until logResponse
        // reads it, so async requests include their time after this method returns.
        final Stopwatch stopwatch = Stopwatch.createStarted();

        try {
            structuredLogger.info(EventType.fromString("rest-api-handler-begin"),
                    StructuredLogAttributeMap.of("method", httpRequest.getMethod(),
                            "path", httpRequest.getRequestURI()));

            chain.doFilter(request,response);

        } finally {
            // The end event is logged in finally, so it is written even when the chain throws. For
            // async requests it is deferred until the async work completes.
            if (!request.isAsyncStarted()) {
                logResponse(httpRequest, httpResponse, stopwatch);
            } else {
                // Execute the logic that would normally be executed in logResponse() later when the async call completes
                request.getAsyncContext().addListener(new AsyncListener() {

                    @Override
                    public void onComplete(final AsyncEvent asyncEvent) {
                        // The end event is logged only from onComplete. The timeout, error and
                        // start callbacks do nothing.
                        if (contextMapForAsyncRequests != null) {
                            // Put back the original context map related to the request because onComplete is usually running on a
                            // different thread than the one handling the original request
                            MDC.setContextMap(contextMapForAsyncRequests);
                        }

                        logResponse(httpRequest, httpResponse, stopwatch);
                    }

                    @Override
                    public void onTimeout(final AsyncEvent asyncEvent) throws IOException {
                        // Intentional no-op
                    }

                    @Override
                    public void onError(final AsyncEvent asyncEvent) throws IOException {
                        // Intentional no-op
                    }

                    @Override
                    public void onStartAsync(final AsyncEvent asyncEvent) throws IOException {
                        // Intentional no-op
                    }
                });
            }
        }
    }

    public void logResponse(
            final HttpServletRequest httpRequest, final HttpServletResponse httpResponse, final Stopwatch stopwatch) {

        // Elapsed is converted from milliseconds to seconds. For example, 1234 ms is logged as
        // 1.234.
        structuredLogger.info(EventType.fromString("rest-api-handler-end"),
                StructuredLogAttributeMap.of("method", httpRequest.getMethod(),
                        "path", httpRequest.getRequestURI(),
                        "response-status", httpResponse.getStatus(),
                        "elapsed", stopwatch.elapsed(TimeUnit.MILLISECONDS) / 1000.0));
    }

    @Override
    public void destroy() {
        // Intentional no-op
    }
}

/*
 * Part of the telemetry stand-in (stubs/telemetry-client): a servlet filter that runs each HTTP
 * request under its own span, named after the method and path.
 */
package com.elverel.endeavour.client.http;

import com.elverel.endeavour.client.Endeavour;

import io.opentelemetryendeavour.trace.Span;
import io.opentelemetryendeavour.trace.Tracer;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

public class StandardInstrumentedFilter implements Filter {
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String name = request instanceof HttpServletRequest
                ? ((HttpServletRequest) request).getMethod() + " " + ((HttpServletRequest) request).getRequestURI()
                : "request";
        Tracer tracer = Endeavour.getTracer();
        Span span = new Span(name);
        Span previous = tracer.withSpan(span);
        try {
            chain.doFilter(request, response);
        } finally {
            span.end();
            tracer.withSpan(previous);
        }
    }
}

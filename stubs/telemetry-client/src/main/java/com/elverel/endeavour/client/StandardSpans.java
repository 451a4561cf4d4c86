/*
 * Part of the telemetry stand-in (stubs/telemetry-client): the application start and shutdown spans.
 */
package com.elverel.endeavour.client;

import io.opentelemetryendeavour.trace.Span;

public final class StandardSpans {
    private StandardSpans() {
    }

    public static Span StartAppStartupSpan() {
        return new Span("ApplicationStart");
    }

    public static Span StartAppShutdownSpan() {
        return new Span("ApplicationShutdown");
    }
}

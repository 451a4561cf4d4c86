/*
 * Static factory that returns a new web client API client, built with its no-argument constructor,
 * on each call.
 */
package com.vallalor.maestro.vizportal.webClientApi;

import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;

/**
 * Creates web client API clients.
 */
public final class VizportalWebClientApiClientUtils {

    /**
     * Private constructor, as the class only holds a static method.
     */
    private VizportalWebClientApiClientUtils() {
    }

    public static VizportalWebClientApiClient createVizportalWebClientApiClient() {
        return new VizportalWebClientApiClient();
    }
}

/*
 * Part of the telemetry stand-in (stubs/telemetry-client): the operating system.
 */
package com.elverel.endeavour.client;

import java.util.Map;

public class OsResource extends Resource {
    public OsResource() {
        super(Map.of("os.name", System.getProperty("os.name"), "os.version", System.getProperty("os.version")));
    }
}

/*
 * Part of the telemetry stand-in (stubs/telemetry-client): the running process.
 */
package com.elverel.endeavour.client;

import java.util.Map;

public class ProcessResource extends Resource {
    public ProcessResource() {
        super(Map.of("process.pid", Long.toString(ProcessHandle.current().pid()),
                "process.runtime.version", System.getProperty("java.version")));
    }
}

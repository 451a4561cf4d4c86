/*
 * Part of the telemetry stand-in (stubs/telemetry-client): the host name.
 */
package com.elverel.endeavour.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class HostResource extends Resource {
    public HostResource() {
        super(Map.of("host.name", hostName()));
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "unknown";
        }
    }
}

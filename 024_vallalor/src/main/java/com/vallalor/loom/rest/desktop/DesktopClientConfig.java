/*
 * JSON body posted to the parent application; Jackson writes the field as "port".
 */
package com.vallalor.loom.rest.desktop;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DesktopClientConfig {
    @JsonProperty("port")
    public int port;

    public DesktopClientConfig(
            @JsonProperty("port") int port) {
        this.port = port;
    }
}

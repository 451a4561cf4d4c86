/*
 * Names the two protocols a web proxy can use; toString gives the lower-case scheme, such as
 * "https".
 */
package com.vallalor.config.source.launchdarkly;

import org.jetbrains.annotations.NotNull;

public enum ProxyProtocol {
    HTTP("http"),
    HTTPS("https");

    @NotNull
    private final String protocol;

    ProxyProtocol(@NotNull String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return this.protocol;
    }
}

/*
 * Names three release rings; toString returns each ring's lowercase label, so External prints
 * "beta".
 */
package com.vallalor.loom.common.telemetry;

public enum LtRing {
    Internal("internal"),
    External("beta"),
    Unknown("unknown");

    private final String text;

    LtRing(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

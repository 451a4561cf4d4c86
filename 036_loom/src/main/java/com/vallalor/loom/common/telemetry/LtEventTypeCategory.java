package com.vallalor.loom.common.telemetry;

/**
 * Categories that telemetry event types belong to. General is the only category.
 */
public enum LtEventTypeCategory {
    /**
     * The text is what gets reported, not the constant name.
     */
    General("maestro_v1_general");
    private final String text;

    LtEventTypeCategory(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

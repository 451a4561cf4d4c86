package com.vallalor.flowdocument.library.domain;

/**
 * Enumeration of possible flow types.
 */
public enum FlowType {
    /**
     * Declaration order fixes ordinal(), so reordering changes ordinal-based comparisons.
     */
    TFL,
    TFLX,
}

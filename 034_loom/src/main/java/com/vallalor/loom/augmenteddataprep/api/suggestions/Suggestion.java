package com.vallalor.loom.augmenteddataprep.api.suggestions;

/** A suggestion, with how sure it is (0 to 1). */
public abstract class Suggestion {
    private final Double confidence;

    protected Suggestion(Double confidence) {
        this.confidence = confidence;
    }

    public Double getConfidence() {
        return confidence;
    }
}

package com.vallalor.loom.augmenteddataprep.api.inputs.types;

/** The data an augmented-data-prep analysis runs over. */
public interface ADPAnalysisData {
    String getName();
}

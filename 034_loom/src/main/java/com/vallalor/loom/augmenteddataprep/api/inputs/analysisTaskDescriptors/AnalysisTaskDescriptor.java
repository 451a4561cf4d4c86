package com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors;

/** What an augmented-data-prep run is asked to do. */
public abstract class AnalysisTaskDescriptor {
}

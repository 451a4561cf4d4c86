package com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults;

/** What an analysis task found. */
public abstract class AnalysisTaskResult {
}

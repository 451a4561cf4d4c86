package com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors;

/** Asks for table-level suggestions (primary keys, pivots). */
public class TableSuggestionAnalysisTaskDescriptor extends AnalysisTaskDescriptor {
}

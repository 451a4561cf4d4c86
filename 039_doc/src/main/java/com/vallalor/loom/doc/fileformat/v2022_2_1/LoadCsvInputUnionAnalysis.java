package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

/**
 * Adds no state of its own; marks a CSV input union node used for input analysis.
 */
public class LoadCsvInputUnionAnalysis extends LoadCsvInputUnion implements InputAnalysisNode {}

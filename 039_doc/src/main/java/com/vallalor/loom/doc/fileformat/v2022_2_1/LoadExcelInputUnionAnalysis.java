package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

/**
 * Adds no state of its own; marks an Excel input union node used for input analysis.
 */
public class LoadExcelInputUnionAnalysis extends LoadExcelInputUnion implements InputAnalysisNode {}

/*
 * Marks the delimited-file load node as an analysis input node, adding nothing.
 */
package com.vallalor.loom.doc.fileformat.v2022_4_1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadCsvAnalysis extends LoadCsv implements InputAnalysisNode {}

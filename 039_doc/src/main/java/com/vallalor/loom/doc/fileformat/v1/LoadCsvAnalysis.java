/*
 * Marks a LoadCsv as an analysis input through InputAnalysisNode, adding no state.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadCsvAnalysis extends LoadCsv implements InputAnalysisNode {
}

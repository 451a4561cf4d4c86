/*
 * Marks a LoadExcel node as an analysis input, adding no state.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadExcelAnalysis extends LoadExcel implements InputAnalysisNode {
}

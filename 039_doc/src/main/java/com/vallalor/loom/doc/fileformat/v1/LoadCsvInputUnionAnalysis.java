/*
 * Marks a CSV input union as an analysis input, adding no state.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadCsvInputUnionAnalysis extends LoadCsvInputUnion implements InputAnalysisNode {
}

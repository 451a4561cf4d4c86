/*
 * Marks the load-SQL input union as an InputAnalysisNode and adds no state.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadSqlInputUnionAnalysis extends LoadSqlInputUnion implements InputAnalysisNode {
}

/*
 * Gives LoadExcelInputUnion the InputAnalysisNode type without adding any members.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadExcelInputUnionAnalysis extends LoadExcelInputUnion implements InputAnalysisNode {
}

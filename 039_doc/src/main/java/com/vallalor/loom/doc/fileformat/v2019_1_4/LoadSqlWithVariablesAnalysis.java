/*
 * Marks a LoadSqlWithVariables as an InputAnalysisNode, adding no state or behaviour.
 */
package com.vallalor.loom.doc.fileformat.v2019_1_4;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadSqlWithVariablesAnalysis
    extends LoadSqlWithVariables implements InputAnalysisNode {
}

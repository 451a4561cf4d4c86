/*
 * Marks LoadExcel as an analysis input node, adding no fields or behaviour.
 */
package com.vallalor.loom.doc.fileformat.v2022_4_1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadExcelAnalysis extends LoadExcel implements InputAnalysisNode {}

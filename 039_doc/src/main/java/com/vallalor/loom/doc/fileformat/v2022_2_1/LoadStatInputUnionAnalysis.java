/*
 * Marks the stat-based input union as an analysis input node, adding nothing.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadStatInputUnionAnalysis extends LoadStatInputUnion implements InputAnalysisNode {}

/*
 * Reuses LoadSqlProxy unchanged while marking it as an InputAnalysisNode.
 */
package com.vallalor.loom.doc.fileformat.v2019_3_1;

import com.vallalor.loom.doc.fileformat.InputAnalysisNode;

public class LoadSqlProxyAnalysis extends LoadSqlProxy implements InputAnalysisNode {

  public LoadSqlProxyAnalysis() {
    super();
  }

}

package com.vallalor.loom.doc.fileformat.v2019_3_2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

/**
 * The analysis form of a discrete value filter: instead of dropping the filtered rows, it adds the
 * analysis column that tells for each row whether the filter keeps it.
 */
public class RichDiscreteValueFilterAnalysis extends RichDiscreteValueFilter {
  @JsonProperty("analysisColumn")
  private StringParameter analysisColumn;

  public StringParameter getAnalysisColumn() {
    return analysisColumn;
  }
}

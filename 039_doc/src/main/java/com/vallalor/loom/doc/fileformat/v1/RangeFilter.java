/*
 * Transform node mapping each key parameter to a list of ranges, with an exclude flag; setters
 * return this for chaining.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;
import java.util.Map;

public class RangeFilter extends TransformNode {

  /**
   * Lookups in this map rely on StringParameter's equals and hashCode.
   */
  Map<StringParameter, List<Range>> ranges;

  BoolParameter exclude;

  public BoolParameter getExclude() {
    return exclude;
  }

  public RangeFilter setExclude(BoolParameter exclude) {
    this.exclude = exclude;
    return this;
  }

  public Map<StringParameter, List<Range>> getRanges() {
    return ranges;
  }

  public RangeFilter setRanges(Map<StringParameter, List<Range>> ranges) {
    this.ranges = ranges;
    return this;
  }
}

package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;

import java.util.List;

// Unpivot contains a list of UnpivotGroups for each set of columns to unpivot and the usesSmartDefaults flag.
public class Unpivot extends TransformNode {
  /**
   * Serialized by field name. unpivotGroups stores the caller's list without copying, and it may
   * be null until set.
   */
  @JsonProperty
  private boolean usesSmartDefaults;

  @JsonProperty
  private List<UnpivotGroup> unpivotGroups;

  public List<UnpivotGroup> getUnpivotGroups() {
    return unpivotGroups;
  }

  public Unpivot setUnpivotGroups(List<UnpivotGroup> unpivotGroups) {
    this.unpivotGroups = unpivotGroups;
    return this;
  }

  public Unpivot setUsesSmartDefaults(boolean usesSmartDefaults) {
    this.usesSmartDefaults = usesSmartDefaults;
    return this;
  }

  public boolean getUsesSmartDefaults() {
    return usesSmartDefaults;
  }
}

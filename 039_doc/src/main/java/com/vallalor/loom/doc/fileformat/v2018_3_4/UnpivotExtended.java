/*
 * Holds an extended unpivot transform: a smart-defaults flag and an optional unpivot group, both
 * read from and written to JSON. equals and hashCode use only these two fields, and a null group
 * is handled on both paths.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;

import java.util.Arrays;

import javax.annotation.Nullable;

public class UnpivotExtended extends TransformNode {
  @JsonProperty("usesSmartDefaults")
  private boolean usesSmartDefaults;

  @JsonProperty("unpivotGroup")
  @Nullable
  private UnpivotExtendedGroup unpivotGroup;

  public UnpivotExtendedGroup getUnpivotGroup() {
    return this.unpivotGroup;
  }

  public UnpivotExtended setUnpivotGroup(UnpivotExtendedGroup unpivotGroup) {
    this.unpivotGroup = unpivotGroup;
    return this;
  }

  public UnpivotExtended setUsesSmartDefaults(boolean usesSmartDefaults) {
    this.usesSmartDefaults = usesSmartDefaults;
    return this;
  }

  public boolean getUsesSmartDefaults() {
    return this.usesSmartDefaults;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof UnpivotExtended) {
      UnpivotExtended other = (UnpivotExtended) obj;

      // Two null groups count as equal. A null group here with a non-null one there fails both
      // branches and gives false.
      return (this.usesSmartDefaults == other.usesSmartDefaults) &&
        ((this.unpivotGroup == null && other.unpivotGroup == null)
          || (this.unpivotGroup != null && this.unpivotGroup.equals(other.unpivotGroup)));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the flag as 1 or 0 and a null group as 0. For example, true with no group hashes the
    // array [1, 0] to 31*(31+1)+0 = 992.
    return Arrays.hashCode(new int[] {
      (this.usesSmartDefaults ? 1 : 0),
      this.unpivotGroup == null ? 0 : this.unpivotGroup.hashCode(),
    });
  }
}

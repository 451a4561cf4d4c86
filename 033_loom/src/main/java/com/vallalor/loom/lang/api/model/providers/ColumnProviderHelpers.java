package com.vallalor.loom.lang.api.model.providers;

/**
 * General helper methods for the ColumnProvider API.
 */
public class ColumnProviderHelpers {
  /**
   * Returns value for row in the column provider. We check if a row is null and return null if it is null.
   * Note: currently only primitive values (long, boolean, string, double, spatial) are supported.
   */
  public static Object getValueFromRowIndex(AbstractColumnProvider columnProvider, int row) {
    // Checked first so the typed getters below never read a null row.
    if (columnProvider.isNull(row)) {
      return null;
    } else {
      // Each cast needs the provider subclass to match its BasicType; a mismatch throws
      // ClassCastException.
      switch (columnProvider.getBasicType()) {
        case Str:
        case Localstr:
          return ((StringColumnProvider) columnProvider).get(row);
        case Bool:
          return ((BoolColumnProvider) columnProvider).get(row);
        case Date:
          // Date and datetime come back as their raw long value, boxed.
          return ((DateColumnProvider) columnProvider).get(row);
        case Datetime:
          return ((DateTimeColumnProvider) columnProvider).get(row);
        case Int:
        case Localint:
          return ((LongColumnProvider) columnProvider).get(row);
        case Real:
        case Localreal:
          return ((DoubleColumnProvider) columnProvider).get(row);
        case Spatial:
          // Only the shape type is returned, not the Spatial itself.
          return ((SpatialColumnProvider) columnProvider).get(row).getShapeType();
        default:
          // The assert fires only with assertions enabled. Otherwise this null looks the same as a
          // null row.
          assert (false);
          return null;
      }
    }
  }
}

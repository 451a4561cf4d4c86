package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class ConflictingFieldsInUnpivotGroups extends NodePropertyError {

  /**
   * Kept package-private, next to the copy passed to the parent, so code in the same package can
   * read the column name.
   */
  final String conflictingColumnName;

  /**
   * @param conflictingColumnName the name of the pivot output field already used by existing pivots.
   */
  public ConflictingFieldsInUnpivotGroups(
      @Nonnull TableauErrorCode errorCode,
      String vertexId,
      String conflictingColumnName) {
    super(errorCode, vertexId, conflictingColumnName);
    this.conflictingColumnName = conflictingColumnName;
  }
}

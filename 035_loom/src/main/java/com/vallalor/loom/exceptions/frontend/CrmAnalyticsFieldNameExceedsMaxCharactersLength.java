/*
 * Node property error that forwards the error code, vertex id, field name and maximum length to
 * NodePropertyError with no boolean flag, matching the dataset-name length variant.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics field name exceeds the maximum number of characters.
 */
public class CrmAnalyticsFieldNameExceedsMaxCharactersLength extends NodePropertyError {

  public CrmAnalyticsFieldNameExceedsMaxCharactersLength(
      @Nonnull TableauErrorCode errorCode,
      String vertexId,
      String name,
      int maxNumber) {
    super(errorCode, vertexId, name, maxNumber);
  }
}

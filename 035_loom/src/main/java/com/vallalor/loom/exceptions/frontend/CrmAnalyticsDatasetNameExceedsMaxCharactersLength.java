/*
 * Node property error that forwards the error code, vertex id, name and maximum length to
 * NodePropertyError; unlike the ends-in-underscore variant, it passes no boolean flag before the
 * vertex id.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics dataset name exceeds the maximum number of characters.
 */
public class CrmAnalyticsDatasetNameExceedsMaxCharactersLength extends NodePropertyError {

  public CrmAnalyticsDatasetNameExceedsMaxCharactersLength(
      @Nonnull TableauErrorCode errorCode,
      String vertexId,
      String name,
      int maxNumber) {
    super(errorCode, vertexId, name, maxNumber);
  }
}

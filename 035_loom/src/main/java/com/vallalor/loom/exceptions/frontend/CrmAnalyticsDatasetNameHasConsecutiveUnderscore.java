/*
 * Node property error that forwards the error code, vertex id and name to NodePropertyError
 * without the boolean flag that the invalid-characters and ends-in-underscore variants pass.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics dataset name has consecutive underscores.
 */
public class CrmAnalyticsDatasetNameHasConsecutiveUnderscore extends NodePropertyError {

  public CrmAnalyticsDatasetNameHasConsecutiveUnderscore(
      @Nonnull TableauErrorCode errorCode,
      String vertexId,
      String name) {
    super(errorCode, vertexId, name);
  }
}

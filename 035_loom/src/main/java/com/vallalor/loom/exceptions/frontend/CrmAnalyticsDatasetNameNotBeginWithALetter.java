/*
 * Node property error that hands the error code, false, the vertex id and the name to
 * NodePropertyError in that order, and defines no fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 *
 * CRM Analytics dataset name not begin with a letter.
 */
public class CrmAnalyticsDatasetNameNotBeginWithALetter extends NodePropertyError {
  public CrmAnalyticsDatasetNameNotBeginWithALetter(
      @Nonnull TableauErrorCode errorCode,
      String vertexId,
      String name) {
    super(errorCode, false, vertexId, name);
  }
}

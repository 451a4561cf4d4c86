/*
 * Node property error that passes the error code, false, the vertex id and the rejected name to
 * NodePropertyError, in that order, and stores nothing itself.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics dataset name ends in an underscore.
 */
public class CrmAnalyticsDatasetNameEndsInAnUnderscore extends NodePropertyError {

  public CrmAnalyticsDatasetNameEndsInAnUnderscore(
      @Nonnull TableauErrorCode errorCode,
      String vertexId,
      String name) {
    super(errorCode, false, vertexId, name);
  }
}

/*
 * Node property error that passes the error code, true and the vertex id to NodePropertyError; no
 * name is forwarded and nothing is stored.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics dataset name should not be null.
 */
public class CrmAnalyticsDatasetNameIsNull extends NodePropertyError {

  public CrmAnalyticsDatasetNameIsNull(
      @Nonnull TableauErrorCode errorCode,
      String vertexId) {
    super(errorCode, true, vertexId);
  }
}

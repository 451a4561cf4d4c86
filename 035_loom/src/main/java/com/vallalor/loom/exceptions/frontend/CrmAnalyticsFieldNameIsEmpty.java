/*
 * Node property error that passes the error code, false and the vertex id to NodePropertyError,
 * whereas the dataset-name empty variant passes true.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics field name should not be empty.
 */
public class CrmAnalyticsFieldNameIsEmpty extends NodePropertyError {

  public CrmAnalyticsFieldNameIsEmpty(
      @Nonnull TableauErrorCode errorCode,
      String vertexId) {
    super(errorCode, false, vertexId);
  }
}

/*
 * Node property error that passes the error code, false and the vertex id to NodePropertyError;
 * the dataset-name null variant passes true instead.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics field name should not be null.
 */
public class CrmAnalyticsFieldNameIsNull extends NodePropertyError {

  public CrmAnalyticsFieldNameIsNull(
      @Nonnull TableauErrorCode errorCode,
      String vertexId ) {
    super(errorCode, false, vertexId);
  }
}

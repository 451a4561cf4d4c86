/*
 * Node property error that passes the error code, false and only the vertex id to
 * NodePropertyError, with no field name or other detail.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 *
 * CRM Analytics field has no dimension values.
 */
public class CrmAnalyticsFieldHasNoDimensionValues extends NodePropertyError {

  public CrmAnalyticsFieldHasNoDimensionValues(
      @Nonnull TableauErrorCode errorCode,
      String vertexId) {
    super(errorCode, false, vertexId);
  }
}

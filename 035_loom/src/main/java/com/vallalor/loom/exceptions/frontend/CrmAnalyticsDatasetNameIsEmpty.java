/*
 * Node property error that passes the error code, true and the vertex id to NodePropertyError,
 * with no name argument, unlike the name-checking variants.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics dataset name should not be empty.
 */
public class CrmAnalyticsDatasetNameIsEmpty extends NodePropertyError {

  public CrmAnalyticsDatasetNameIsEmpty(
      @Nonnull TableauErrorCode errorCode,
      String vertexId ) {
    super(errorCode, true, vertexId);
  }
}

/*
 * Node property error that passes the error code, false, the vertex id and the offending name to
 * NodePropertyError, in that order, keeping no state itself.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics dataset name has invalid characters.
 */
public class CrmAnalyticsDatasetNameHasInvalidCharacters extends NodePropertyError {

  public CrmAnalyticsDatasetNameHasInvalidCharacters(
      @Nonnull TableauErrorCode errorCode,
      String vertexId,
      String name) {
    super(errorCode, false, vertexId, name);
  }
}

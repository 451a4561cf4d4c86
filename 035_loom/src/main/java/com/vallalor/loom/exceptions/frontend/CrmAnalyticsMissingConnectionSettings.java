/*
 * Node property error that passes the error code, true and the vertex id to NodePropertyError,
 * forwarding no other detail and storing no fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * CRM Analytics connection settings not found.
 */
public class CrmAnalyticsMissingConnectionSettings extends NodePropertyError {

  public CrmAnalyticsMissingConnectionSettings(
      @Nonnull TableauErrorCode errorCode,
      String vertexId) {
    super(errorCode, true, vertexId);
  }
}

/*
 * Node property error that passes false, the vertex id and the field name to NodePropertyError and
 * keeps the field name, readable via the public field or getFieldName.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class DateTypeFieldNotSupported extends NodePropertyError {
  public final String fieldName;

  public DateTypeFieldNotSupported(
      @Nonnull TableauErrorCode errorCode,
      String vertexId,
      String fieldName) {

    super(errorCode, false, vertexId, fieldName);
    this.fieldName = fieldName;
  }

  public String getFieldName() {
    return this.fieldName;
  }
}

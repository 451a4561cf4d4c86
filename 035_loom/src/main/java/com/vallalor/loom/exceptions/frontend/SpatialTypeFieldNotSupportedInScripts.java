/*
 * Node property error for a spatial field in the scripts case. The field name is kept privately
 * and read through its getter.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class SpatialTypeFieldNotSupportedInScripts extends NodePropertyError {
    private final String fieldName;

    public SpatialTypeFieldNotSupportedInScripts(@Nonnull TableauErrorCode errorCode, String nodeId, String fieldName) {
      // Uses the same superclass arguments, including the true flag, as the non-script spatial
      // field error.
      super(errorCode, true, nodeId, fieldName);
      this.fieldName = fieldName;
    }

    public String getFieldName() {
      return fieldName;
    }
}

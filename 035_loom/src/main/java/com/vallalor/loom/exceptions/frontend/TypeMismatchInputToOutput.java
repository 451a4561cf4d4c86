package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class TypeMismatchInputToOutput extends NodePropertyError {
  /** Field with mismatched type. */
  public final String mismatchedFieldName;

  /** Tableau type of field as it appears in flow. */
  public final String flowFieldType;

  /** Tableau type of field as it appears in database. */
  public final String databaseFieldType;

  /** TypeMismatchInputToOutput thrown when input flow field types do not match fields in database. */
  public TypeMismatchInputToOutput(@Nonnull TableauErrorCode errorCode, boolean isWarning, String mismatchedFieldName,
    String flowFieldType, String databaseFieldType, String nodeId) {
    // The leading true is a separate flag from isWarning. Message arguments follow in this order:
    // nodeId, field name, flow type, database type.
    super(errorCode, true, isWarning, nodeId, mismatchedFieldName, flowFieldType, databaseFieldType);
    this.mismatchedFieldName = mismatchedFieldName;
    this.flowFieldType = flowFieldType;
    this.databaseFieldType = databaseFieldType;
  }

  /**
   * The fields are also public, so these getters return the same values as direct field access.
   */
  public String getMismatchedFieldName() {
    return mismatchedFieldName;
  }

  public String getFlowFieldType() {
    return flowFieldType;
  }

  public String getDatabaseFieldType() {
    return databaseFieldType;
  }
}

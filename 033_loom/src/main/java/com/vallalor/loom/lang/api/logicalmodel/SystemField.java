/*
 * Wraps an existing LogicalField and tags it with a SystemUse, a description and a user-visible
 * name. The constructor copies the wrapped field's name, datatype, collation, nullability,
 * constraints, ids, error flag, semantic role, props and generated flag into the LogicalField
 * base. getOriginalField hands back the wrapped field itself, and toBuilder rebuilds through
 * SystemFieldBuilder. The field classification comes from SystemUseUtils mapping the system use.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.utils.SystemUseUtils;

public class SystemField extends LogicalField {
  private final SystemUse systemUse;
  private final LogicalField actualField;
  private final String description;
  private final String userVisibleName;

  /**
   * Returns false for null and for any field that is not a SystemField, since instanceof rejects
   * both; it returns true only when the field's system use is highwatermark.
   */
  public static boolean isHighwaterMarkField(LogicalField field) {
    boolean retval = false;
    if (field instanceof SystemField) {
      retval = ((SystemField) field).systemUse == SystemUse.highwatermark;
    }
    return retval;
  }

  @Override
  public SystemFieldBuilder toBuilder() {
    return new SystemFieldBuilder(systemUse, actualField, description, userVisibleName);
  }

  public SystemField(
      @JsonProperty("systemUse") SystemUse systemUse,
      @JsonProperty("actualField") LogicalField actualField,
      @JsonProperty("description") String description,
      @JsonProperty("userVisibleName") String userVisibleName) {
    // actualField must be non-null, or getName throws NullPointerException. Two base slots get
    // UNDEFINED_NODEID and UNDEFINED_ORDINAL instead of values from the wrapped field.
    super(
        actualField.getName(),
        actualField.getDatatype(),
        actualField.getCollation(),
        actualField.isContainsNulls(),
        actualField.getConstraints(),
        actualField.getNodeId(),
        actualField.getFieldId(),
        UNDEFINED_NODEID,
        UNDEFINED_ORDINAL,
        actualField.isErrorField(),
        actualField.getSemanticRole(),
        actualField.getProps(),
        actualField.getIsGenerated());
    this.systemUse = systemUse;
    this.actualField = actualField;
    this.description = description;
    this.userVisibleName = userVisibleName;
  }

  /**
   * For a SystemField, the UID is the same as the underlying unique ID for the field it wraps.
   * Therefore, asking for the "original field" of a system field should give you the same logical
   * field.
   */
  @Override
  public LogicalField getOriginalField() {
    return actualField;
  }

  public SystemUse getSystemUse() {
    return systemUse;
  }

  public String getDescription() {
    return description;
  }

  public LogicalField getActualField() {
    return actualField;
  }

  public String getUserVisibleName() {
    return userVisibleName;
  }

  @Override
  public FieldClassification getFieldClassification() {
    return SystemUseUtils.systemUseToFieldClassification(this.systemUse);
  }
}

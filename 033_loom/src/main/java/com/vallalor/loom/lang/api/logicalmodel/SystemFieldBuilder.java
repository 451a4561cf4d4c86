/*
 * Builder for SystemField that takes its core attributes from the wrapped field. The constructor
 * seeds the LogicalFieldBuilder base from actualField, and the overridden setters for name,
 * datatype, collation, nullability, constraints and node id all throw. build passes only the
 * system use, wrapped field, description and user-visible name to SystemField, which reads
 * everything else from the wrapped field again. The user-visible name is the only value that can
 * change after construction.
 */
package com.vallalor.loom.lang.api.logicalmodel;

public class SystemFieldBuilder extends LogicalFieldBuilder {
  private SystemUse systemUse;
  private LogicalField actualField;
  private String description;
  private String userVisibleName;

  @Override
  public SystemField build() {
    return new SystemField(systemUse, actualField, description, userVisibleName);
  }

  public SystemFieldBuilder(
      SystemUse systemUse,
      LogicalField actualField,
      String description,
      String userVisibleName) {
    super(
        actualField.getName(),
        actualField.getDatatype(),
        actualField.getCollation(),
        actualField.isContainsNulls(),
        actualField.getConstraints(),
        actualField.getNodeId(),
        actualField.getFieldId(),
        actualField.getProps(),
        actualField.getIsGenerated());
    this.systemUse = systemUse;
    this.actualField = actualField;
    this.description = description;
    // A null name falls back to the wrapped field's name. So a SystemField created with a null
    // userVisibleName comes back with that name filled in after toBuilder and build. A later
    // setUserVisibleName(null) still stores null.
    this.userVisibleName = userVisibleName != null ? userVisibleName : actualField.getName();
  }

  /**
   * Each override from here through setNodeId throws UnsupportedOperationException; a change to
   * the base builder would not reach build's result anyway.
   */
  @Override
  public SystemFieldBuilder setName(String name) {
    throw new UnsupportedOperationException(
        "System fields simply wrap other fields, don't set methods directly on them");
  }

  @Override
  public SystemFieldBuilder setDatatype(String datatype) {
    throw new UnsupportedOperationException(
        "System fields simply wrap other fields, don't set methods directly on them");
  }

  @Override
  public SystemFieldBuilder setCollation(String collation) {
    throw new UnsupportedOperationException(
        "System fields simply wrap other fields, don't set methods directly on them");
  }

  @Override
  public SystemFieldBuilder setContainsNulls(boolean containsNulls) {
    throw new UnsupportedOperationException(
        "System fields simply wrap other fields, don't set methods directly on them");
  }

  @Override
  public SystemFieldBuilder setConstraints(String constraints) {
    throw new UnsupportedOperationException(
        "System fields simply wrap other fields, don't set methods directly on them");
  }

  @Override
  public SystemFieldBuilder setNodeId(String nodeId) {
    throw new UnsupportedOperationException(
        "System fields simply wrap other fields, don't set methods directly on them");
  }

  public String getUserVisibleName() {
    return this.userVisibleName;
  }

  public SystemFieldBuilder setUserVisibleName(String userVisibleName) {
    this.userVisibleName = userVisibleName;
    return this;
  }
}

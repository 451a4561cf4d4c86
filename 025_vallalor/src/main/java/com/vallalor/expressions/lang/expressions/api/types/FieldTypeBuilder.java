/*
 * Holds a mutable copy of every property of a FieldType so that callers can change a few of them
 * and build a new instance. The copy is made in the constructor; each setter returns the builder
 * for chaining; build passes all eight values to the full FieldType constructor. That constructor
 * adds coercible types again and inherits errors from the previous field.
 */
package com.vallalor.expressions.lang.expressions.api.types;

import java.util.List;

public class FieldTypeBuilder {

  private String name;
  private String originalName;
  private String collation;
  private TypeRestrictions typeRestrictions;
  private FieldType previousField;
  private String fieldId;
  private List<FieldType> fieldLineage;
  private boolean hasErrors;

  /**
   * References are copied as they are, so the lineage list is shared with the source field and is
   * not duplicated.
   */
  public FieldTypeBuilder(FieldType fieldType) {
    this.name = fieldType.name;
    this.originalName = fieldType.originalName;
    this.collation = fieldType.collation;
    this.typeRestrictions = fieldType.typeRestrictions;
    this.previousField = fieldType.previousField;
    this.fieldId = fieldType.fieldId;
    this.fieldLineage = fieldType.fieldLineage;
    // Takes a snapshot of the flag when the builder is created; marking the source field with an
    // error afterwards does not change what build produces.
    this.hasErrors = fieldType.getHasError();
  }

  public String getName() {
    return name;
  }

  public FieldTypeBuilder setName(String name) {
    this.name = name;
    return this;
  }

  public String getOriginalName() {
    return originalName;
  }

  public FieldTypeBuilder setOriginalName(String originalName) {
    this.originalName = originalName;
    return this;
  }

  public String getCollation() {
    return collation;
  }

  public FieldTypeBuilder setCollation(String collation) {
    this.collation = collation;
    return this;
  }

  public TypeRestrictions getTypeRestrictions() {
    return typeRestrictions;
  }

  public FieldTypeBuilder setTypeRestrictions(
      TypeRestrictions typeRestrictions) {
    this.typeRestrictions = typeRestrictions;
    return this;
  }

  public FieldType getPreviousField() {
    return previousField;
  }

  public FieldTypeBuilder setPreviousField(FieldType previousField) {
    this.previousField = previousField;
    return this;
  }

  public String getFieldId() {
    return fieldId;
  }

  public FieldTypeBuilder setFieldId(String fieldId) {
    this.fieldId = fieldId;
    return this;
  }

  public List<FieldType> getFieldLineage() {
    return fieldLineage;
  }

  public FieldTypeBuilder setFieldLineage(List<FieldType> fieldLineage) {
    this.fieldLineage = fieldLineage;
    return this;
  }

  public boolean getHasErrors() {
    return hasErrors;
  }

  public FieldTypeBuilder setHasErrors(boolean hasErrors) {
    this.hasErrors = hasErrors;
    return this;
  }

  /**
   * The copied id is kept unless it is replaced; setting it to null makes the constructor generate
   * a new random one.
   */
  public FieldType build() {
    return new FieldType(
        name,
        originalName,
        collation,
        typeRestrictions,
        previousField,
        fieldId,
        fieldLineage,
        hasErrors);
  }

}

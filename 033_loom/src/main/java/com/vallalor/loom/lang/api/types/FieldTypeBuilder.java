/*
 * Holds each argument of FieldType's full twelve-argument constructor as mutable state, so a field
 * can be copied, changed in a few places and rebuilt. The copy constructor seeds every value from
 * an existing FieldType, callers chain the fluent setters, and build() passes the values in the
 * same order to that constructor. The constructor coerces the type restrictions, generates a field
 * id when none is set, and ORs in the previous field's error flag. The setters do no checks, so
 * nulls and odd combinations only surface inside build().
 */
package com.vallalor.loom.lang.api.types;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

import java.util.List;

public class FieldTypeBuilder {

  private String name;
  private String originalName;
  private String collation;
  private TypeRestrictions typeRestrictions;
  private FieldType previousField;
  private OutputEndpoint endpointIntroduced;
  private String fieldId;
  private List<FieldType> fieldLineage;
  private SemanticRole semanticRole;
  private boolean hasErrors;
  private String physicalName;
  private boolean isGenerated;

  /**
   * hasErrors is read through getHasError, so an error flag set with setHasError after
   * construction carries into the copy. physicalName is copied as stored rather than recomputed
   * from previousField.
   */
  public FieldTypeBuilder(FieldType fieldType) {
    this.name = fieldType.name;
    this.originalName = fieldType.originalName;
    this.collation = fieldType.collation;
    this.typeRestrictions = fieldType.typeRestrictions;
    this.previousField = fieldType.previousField;
    this.endpointIntroduced = fieldType.endpointIntroduced;
    this.fieldId = fieldType.fieldId;
    this.semanticRole = fieldType.semanticRole;
    this.fieldLineage = fieldType.fieldLineage;
    this.hasErrors = fieldType.getHasError();
    this.physicalName = fieldType.physicalName;
    this.isGenerated = fieldType.isGenerated;
  }

  /**
   * Every value starts as null or false. Before build, typeRestrictions must be set, because the
   * FieldType constructor calls withCoercibleTypes on it. Either fieldId or endpointIntroduced
   * must also be set, because a missing id is generated from endpointIntroduced.nodeId.
   */
  public FieldTypeBuilder() {}

  public String getName() {
    return this.name;
  }

  public FieldTypeBuilder setName(String name) {
    this.name = name;
    return this;
  }

  public String getOriginalName() {
    return this.originalName;
  }

  public FieldTypeBuilder setOriginalName(String originalName) {
    this.originalName = originalName;
    return this;
  }

  public String getCollation() {
    return this.collation;
  }

  public FieldTypeBuilder setCollation(String collation) {
    this.collation = collation;
    return this;
  }

  public TypeRestrictions getTypeRestrictions() {
    return this.typeRestrictions;
  }

  public FieldTypeBuilder setTypeRestrictions(TypeRestrictions typeRestrictions) {
    this.typeRestrictions = typeRestrictions;
    return this;
  }

  public FieldType getPreviousField() {
    return this.previousField;
  }

  public FieldTypeBuilder setPreviousField(FieldType previousField) {
    this.previousField = previousField;
    return this;
  }

  public OutputEndpoint getEndpointIntroduced() {
    return this.endpointIntroduced;
  }

  public FieldTypeBuilder setEndpointIntroduced(OutputEndpoint endpointIntroduced) {
    this.endpointIntroduced = endpointIntroduced;
    return this;
  }

  public String getFieldId() {
    return this.fieldId;
  }

  public FieldTypeBuilder setFieldId(String fieldId) {
    this.fieldId = fieldId;
    return this;
  }

  public List<FieldType> getFieldLineage() {
    return this.fieldLineage;
  }

  public FieldTypeBuilder setFieldLineage(List<FieldType> fieldLineage) {
    this.fieldLineage = fieldLineage;
    return this;
  }

  public SemanticRole getSemanticRole() {
    return this.semanticRole;
  }

  public FieldTypeBuilder setSemanticRole(SemanticRole semanticRole) {
    this.semanticRole = semanticRole;
    return this;
  }

  public boolean getHasErrors() {
    return this.hasErrors;
  }

  /**
   * Passing false here cannot clear an error inherited from previousField, since build's
   * constructor ORs in previousField.getHasError().
   */
  public FieldTypeBuilder setHasErrors(boolean hasErrors) {
    this.hasErrors = hasErrors;
    return this;
  }

  public String getPhysicalName() {
    return this.physicalName;
  }

  public FieldTypeBuilder setPhysicalName(String physicalName) {
    this.physicalName = physicalName;
    return this;
  }

  public boolean getIsGenerated() {
    return this.isGenerated;
  }

  /**
   * Unlike the other setters this returns void, so it cannot sit inside a setter chain and must be
   * called as its own statement.
   */
  public void setIsGenerated(boolean isGenerated) {
    this.isGenerated = isGenerated;
  }

  /**
   * Each call creates a new FieldType from the current values. fieldLineage and previousField are
   * handed over as references, so fields built from the same builder share them.
   */
  public FieldType build() {
    return new FieldType(
        this.name,
        this.originalName,
        this.collation,
        this.typeRestrictions,
        this.previousField,
        this.endpointIntroduced,
        this.fieldId,
        this.semanticRole,
        this.fieldLineage,
        this.hasErrors,
        this.physicalName,
        this.isGenerated);
  }
}

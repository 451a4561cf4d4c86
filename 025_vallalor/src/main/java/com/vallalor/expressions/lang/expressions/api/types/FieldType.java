/*
 * Records one field's name, optional original name and collation, its allowed types, an id, and a
 * link to the FieldType it was refined from. Each refinement builds a new instance through
 * FieldTypeBuilder, with previousField pointing at the old one, so the versions of a field form a
 * backward chain. Every constructor ends in the full one, which widens the restrictions with
 * coercible types and generates an id when none is given. The error flag is the only field that
 * changes after construction; a new instance starts with it set if its previous field had it set
 * at that moment.
 */
package com.vallalor.expressions.lang.expressions.api.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.loom.lang.api.utils.FieldIdUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Stores the type of a field
 */
@Immutable
public class FieldType {

  public final String name;
  /** the original name of the field; e.g. if the field has been aliased */
  public final String originalName;
  public final String collation;
  public final TypeRestrictions typeRestrictions;
  /** the type of this field in the previous type environment */
  public final FieldType previousField;
  /** the field's id; generated when none is given */
  public final String fieldId;

  /** a list of fields representing the lineage of this field */
  public final List<FieldType> fieldLineage;
  /**
   * whether there was an error blocking the promotion of this field type to a new stage
   */
  private boolean hasErrors = false;

  /**
   * Passes null collation, null id and null lineage, so a fresh random id is generated.
   */
  public FieldType(
      final String name, final TypeRestrictions typeRestrictions, final FieldType previousField) {
    this(name, null, typeRestrictions, previousField, null);
  }

  public FieldType(
      final String name,
      final String collation,
      final TypeRestrictions typeRestrictions,
      final FieldType previousField,
      final String fieldId,
      final List<FieldType> fieldLineage) {
    this(name, null, collation, typeRestrictions, previousField, fieldId, fieldLineage);
  }

  public FieldType(
      final String name,
      final String collation,
      final TypeRestrictions typeRestrictions,
      final FieldType previousField,
      final String fieldId) {
    this(name, null, collation, typeRestrictions, previousField, fieldId, null);
  }


  /**
   * Passes false for the error flag, but the full constructor still turns it on when previousField
   * already has errors.
   */
  public FieldType(
      final String name,
      final String originalName,
      final String collation,
      TypeRestrictions typeRestrictions,
      final FieldType previousField,
      final String fieldId,
      final List<FieldType> fieldLineage) {
    this(
        name, originalName, collation, typeRestrictions, previousField, fieldId, fieldLineage, false);
  }

  @JsonCreator
  public FieldType(
      @JsonProperty("name") final String name,
      @JsonProperty("originalName") final String originalName,
      @JsonProperty("collation") final String collation,
      @JsonProperty("typeRestrictions") TypeRestrictions typeRestrictions,
      @JsonProperty("previousField") final FieldType previousField,
      @JsonProperty("fieldId") final String fieldId,
      @JsonProperty("fieldLineage") final List<FieldType> fieldLineage,
      @JsonProperty("hasErrors") final boolean hasErrors) {
    this.name = name;
    this.originalName = originalName;
    this.collation = collation;
    // Applied on every construction, including builder copies, so the stored restrictions can
    // differ from the ones passed in; a null argument fails here with a NullPointerException.
    this.typeRestrictions = typeRestrictions.withCoercibleTypes();
    this.previousField = previousField;
    // The generated id depends on a random UUID, so two otherwise identical fields built without
    // an id get different ids and are not equal.
    this.fieldId = fieldId != null ? fieldId : FieldIdUtils.generateFieldId(UUID.randomUUID().toString(), name);
    this.fieldLineage = fieldLineage;

    // The flag is read from the previous field only once, here; calling setHasError on the
    // previous field later does not reach fields already built from it.
    this.hasErrors = hasErrors || (previousField != null && previousField.getHasError());
  }

  public FieldTypeBuilder toBuilder() {
    return new FieldTypeBuilder(this);
  }

  public FieldTypeBuilder toBuilderWithLineage() {
    // Replaces any existing lineage with a one-element list holding this field, rather than
    // appending to it.
    return new FieldTypeBuilder(this).setFieldLineage(Collections.singletonList(this));
  }

  public boolean isSameType(FieldType other) {
    return typeRestrictions.isSameType(other.typeRestrictions);
  }

  public boolean isSubType(FieldType other) {
    // True when every type allowed here is also allowed by other.
    return other.typeRestrictions.isSuperSetOf(this.typeRestrictions);
  }

  public boolean isSuperType(FieldType other) {
    return typeRestrictions.isSuperSetOf(other.typeRestrictions);
  }

  public void setHasError() {
    hasErrors = true;
  }

  public boolean getHasError() {
    return hasErrors;
  }

  /**
   * Intersects the current restrictions with the new ones. An empty result throws; a changed
   * result yields a new field whose previousField is this one and whose original name is cleared.
   * When nothing changes, this same instance is returned, and TypeEnvironment relies on that
   * identity to detect a change.
   */
  public FieldType refineType(TypeRestrictions newRestrictions)
      throws ConflictingExpressionType {
    TypeRestrictions refinedType = typeRestrictions.refineType(newRestrictions);
    if (!refinedType.isSameType(typeRestrictions)) {
      if (refinedType.isEmpty()) {
        throw new ConflictingExpressionType(
            typeRestrictions, newRestrictions);
      } else {
        FieldType refinedFieldType = toBuilder().setOriginalName(null).setTypeRestrictions(refinedType)
            .setPreviousField(this).build();

        // Checked again after build because the constructor adds coercible types, which can widen
        // the intersection back to the current set; in that case no new version is made.
        if (refinedFieldType.typeRestrictions.isSameType(this.typeRestrictions)) {
          return this;
        }

        return refinedFieldType;
      }
    }

    return this;
  }

  public FieldType refineType(TypeRestriction newRestriction)
      throws ConflictingExpressionType {
    FieldType retVal = this;
    TypeRestrictions refinedType = typeRestrictions.refineType(newRestriction);
    // Reference test that relies on TypeRestrictions.refineType returning the same instance when
    // the union is unchanged. An empty intersection is not rejected in this overload; the new
    // field carries it.
    if (refinedType != typeRestrictions) {
      retVal = toBuilder().setOriginalName(null).setTypeRestrictions(refinedType)
          .setPreviousField(this).build();
    }

    return retVal;
  }

  public TypeUnion typeUnion() {
    return typeRestrictions.currentAllowedTypes;
  }

  public FieldType setFieldId(String fieldId) {
    // Returns a copy with the new id and a cleared original name; previousField stays the same as
    // this one's, so the copy is not chained to this field.
    return toBuilder().setOriginalName(null).setFieldId(fieldId).build();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this)
        .append("name", name)
        .append("typeRestrictions", typeRestrictions.currentAllowedTypes)
        .append(
            "previousField",
            previousField != null ? previousField.hashCode() : "null")
        .toString();
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    if (object instanceof FieldType) {
      final FieldType fieldType = (FieldType) object;
      // Comparing previousField recurses down the entire chain, and the error flag is part of
      // equality even though the hash leaves it out.
      return Objects.equals(name, fieldType.name)
          && Objects.equals(originalName, fieldType.originalName)
          && Objects.equals(collation, fieldType.collation)
          && Objects.equals(typeRestrictions, fieldType.typeRestrictions)
          && Objects.equals(previousField, fieldType.previousField)
          && Objects.equals(fieldId, fieldType.fieldId)
          && Objects.equals(fieldLineage, fieldType.fieldLineage)
          && hasErrors == fieldType.hasErrors;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses a subset of the fields compared in equals; hasErrors is left out because it can change.
    return Objects.hash(name, originalName, collation, fieldId);
  }
}

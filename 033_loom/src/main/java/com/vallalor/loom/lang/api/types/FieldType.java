package com.vallalor.loom.lang.api.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.utils.FieldIdUtils;
import com.vallalor.minerva.utils.TableField;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Immutable except for the public semanticRole and hasErrors, which setHasError can switch on.
 * equals compares previousField and fieldLineage, so comparing two fields walks both chains
 * recursively. isGenerated is left out of equals and hashCode.
 */
@Immutable
public class FieldType {
  public final String name;

  /**
   * Retains the original name of the field in the source table. Enables future consumers of the
   * field to map it to its source table's field name. Typically set only in initial creation of
   * the {@link FieldType}; derived fields created by refining, restricting or re-identifying this
   * field clear it.
   */
  public final String originalName;

  /**
   * Comparison Style (Collation) is a property of the data which is used for all comparisons
   * (joins, sorting, min, max, inequality, etc.)
   */
  public final String collation;

  public final TypeRestrictions typeRestrictions;

  /**
   * The version this field was derived from; null for a field with no predecessor. refineType and
   * applyRestrictions set it to the field they start from.
   */
  public final FieldType previousField;
  public final OutputEndpoint endpointIntroduced;
  public final String fieldId;

  /**
   * The entire lineage of a {@link FieldType}, from source to {@link FieldType}.
   *
   * <p>This excludes last element in the chain, as that is already the current {@link FieldType}.
   */
  public final List<FieldType> fieldLineage;

  /**
   * Public and non-final, so it can be reassigned after construction, which changes equals and
   * hashCode.
   */
  public SemanticRole semanticRole = null;

  /**
   * After construction only setHasError changes this, and only to true. A flag set later on a
   * previous field does not reach fields already derived from it.
   */
  private boolean hasErrors = false;

  /**
   * The physical (non caption) name of the column this field comes from, if known.
   */
  public final String physicalName;

  public final boolean isGenerated;

  public FieldType(
      String name,
      TypeRestriction fieldType,
      FieldType previousField,
      OutputEndpoint endpointIntroduced) {
    this(name, null, new TypeRestrictions(fieldType), previousField, endpointIntroduced, null);
  }

  public FieldType(
      String name,
      TypeRestriction fieldType,
      FieldType previousField,
      OutputEndpoint endpointIntroduced,
      boolean isGenerated) {
    this(
        name,
        null,
        new TypeRestrictions(fieldType),
        previousField,
        endpointIntroduced,
        null,
        isGenerated);
  }

  public FieldType(
      String name,
      TypeRestrictions fieldType,
      FieldType previousField,
      OutputEndpoint endpointIntroduced) {
    this(name, null, fieldType, previousField, endpointIntroduced, null);
  }

  public FieldType(
      String name,
      String collation,
      TypeRestrictions fieldType,
      FieldType previousField,
      OutputEndpoint endpointIntroduced,
      String fieldId,
      List<FieldType> fieldLineage,
      boolean isGenerated) {
    this(
        name,
        null,
        collation,
        fieldType,
        previousField,
        endpointIntroduced,
        fieldId,
        fieldLineage,
        isGenerated);
  }

  public FieldType(
      String name,
      String collation,
      TypeRestrictions fieldType,
      FieldType previousField,
      OutputEndpoint endpointIntroduced,
      String fieldId) {
    this(name, null, collation, fieldType, previousField, endpointIntroduced, fieldId, null, false);
  }

  public FieldType(
      String name,
      String collation,
      TypeRestrictions fieldType,
      FieldType previousField,
      OutputEndpoint endpointIntroduced,
      String fieldId,
      boolean isGenerated) {
    this(
        name,
        null,
        collation,
        fieldType,
        previousField,
        endpointIntroduced,
        fieldId,
        null,
        isGenerated);
  }

  public FieldType(
      String name,
      String originalName,
      String collation,
      TypeRestrictions fieldType,
      FieldType previousField,
      OutputEndpoint endpointIntroduced,
      String fieldId,
      List<FieldType> fieldLineage,
      boolean isGenerated) {
    this(
        name,
        originalName,
        collation,
        fieldType,
        previousField,
        endpointIntroduced,
        fieldId,
        null,
        fieldLineage,
        isGenerated);
  }

  /**
   * The field starts without errors of its own; errors of the previous field, if any, are
   * inherited. The physical name is taken from the previous field.
   *
   * @param name The unique name for the field with the scope of namespace for lookup
   * @param originalName If a field is being copied to a new output, the original name enables
   *     future consumers to map it back to the original source field.
   * @param collation The collation associated with the field.
   * @param fieldType The type of the field
   * @param previousField This input refers to a version of the field.
   * @param endpointIntroduced The output endpoint (array) offset that this field was introduced
   * @param fieldId A unique identifier for the field combining the output endpoint and the field
   *     name
   * @param semanticRole The semantic role of a field as defined by the ArrayMetadatum
   * @param fieldLineage The lineage of the field from source of table to the current field
   */
  public FieldType(
      String name,
      String originalName,
      String collation,
      TypeRestrictions fieldType,
      FieldType previousField,
      OutputEndpoint endpointIntroduced,
      String fieldId,
      SemanticRole semanticRole,
      List<FieldType> fieldLineage,
      boolean isGenerated) {
    // The physical name is inherited from previousField, or from its name when it has none. It is
    // null when there is no previous field.
    this(
        name,
        originalName,
        collation,
        fieldType,
        previousField,
        endpointIntroduced,
        fieldId,
        semanticRole,
        fieldLineage,
        /* hasErrors = */ false,
        /* physicalName = */ getPhysicalNameOfPreviousField(previousField),
        isGenerated);
  }

  /**
   * Constructor that accepts a TableField and maps its values to FieldType.
   *
   * @param tableField Object representing the table field.
   * @param typeRestrictions The type of the field
   * @param previousField This input refers to a version of the field.
   * @param endpointIntroduced The output endpoint (array) offset that this field was introduced
   * @param fieldId A unique identifier for the field combining the output endpoint and the field
   *     name
   * @param semanticRole The semantic role of a field as defined by the ArrayMetadatum
   * @param fieldLineage The lineage of the field from source of table to the current field
   */
  public FieldType(
      TableField tableField,
      String originalName,
      TypeRestrictions typeRestrictions,
      FieldType previousField,
      OutputEndpoint endpointIntroduced,
      String fieldId,
      SemanticRole semanticRole,
      List<FieldType> fieldLineage,
      boolean isGenerated) {
    // The caption is the display name when it is non-empty; otherwise the table field's name is
    // used. The physical name is always the table field's name.
    this(
        Strings.isNullOrEmpty(tableField.getCaption())
            ? tableField.getName()
            : tableField.getCaption(),
        originalName,
        tableField.getCollation(),
        typeRestrictions,
        previousField,
        endpointIntroduced,
        fieldId,
        semanticRole,
        fieldLineage,
        /* hasErrors = */ false,
        /* physicalName = */ tableField.getName(),
        isGenerated);
  }

  /**
   * Every constructor and FieldTypeBuilder.build end here, so the normalization below applies to
   * all instances. typeRestrictions must be non-null.
   */
  @JsonCreator
  public FieldType(
      @JsonProperty("name") String name,
      @JsonProperty("originalName") String originalName,
      @JsonProperty("collation") String collation,
      @JsonProperty("typeRestrictions") TypeRestrictions typeRestrictions,
      @JsonProperty("previousField") FieldType previousField,
      @JsonProperty("endpointIntroduced") OutputEndpoint endpointIntroduced,
      @JsonProperty("fieldId") String fieldId,
      @JsonProperty("semanticRole") SemanticRole semanticRole,
      @JsonProperty("fieldLineage") List<FieldType> fieldLineage,
      @JsonProperty("hasErrors") boolean hasErrors,
      @JsonProperty("physicalName") String physicalName,
      @JsonProperty("isGenerated") boolean isGenerated) {
    this.name = name;
    this.originalName = originalName;
    this.collation = collation;
    // The restrictions are stored with their coercible types, so the stored value may differ from
    // the one passed in. Compare through isSameType rather than by reference.
    this.typeRestrictions = typeRestrictions.withCoercibleTypes();
    this.previousField = previousField;
    this.endpointIntroduced = endpointIntroduced;
    // When fieldId is null it is generated from endpointIntroduced.nodeId and name, so
    // endpointIntroduced must then be non-null.
    this.fieldId = fieldId != null ? fieldId : FieldIdUtils.generateFieldId(endpointIntroduced.nodeId, name);
    this.semanticRole = semanticRole;
    this.fieldLineage = fieldLineage;
    // An error on the previous field at construction time carries forward, so a field derived from
    // an erroneous one is also erroneous.
    this.hasErrors = hasErrors || (previousField != null && previousField.getHasError());
    this.physicalName = physicalName;
    this.isGenerated = isGenerated;
  }

  public FieldTypeBuilder toBuilder() {
    return new FieldTypeBuilder(this);
  }

  /**
   * Creates a {@link FieldTypeBuilder} with the {@link FieldType} as the only item in the {@link
   * FieldType#fieldLineage}
   *
   * @return A {@link FieldTypeBuilder} with {@link FieldTypeBuilder#fieldLineage} set
   */
  public FieldTypeBuilder toBuilderWithLineage() {
    // Lineage restarts at this field. Any lineage it already had is replaced, not extended.
    return new FieldTypeBuilder(this).setFieldLineage(Collections.singletonList(this));
  }

  public boolean isSameType(FieldType other) {
    return this.typeRestrictions.isSameType(other.typeRestrictions);
  }

  /**
   * Does this type represent a sub-set of the other type
   *
   * <p>Before calling this method, please check to see if we should use <code>this.isSameType
   * (other)</code> instead i.e.code pathways that don't want coercion should not be using this
   * method but should instead use isSameType().
   *
   * <p>This method does not deal with collation, just the set of allowedTypes.
   */
  public boolean isSubType(FieldType other) {
    // The comparison is reversed: this is a subtype when the other's restrictions are a superset
    // of these.
    return other.typeRestrictions.isSuperSetOf(this.typeRestrictions);
  }

  public boolean isSuperType(FieldType other) {
    return this.typeRestrictions.isSuperSetOf(other.typeRestrictions);
  }

  public void setHasError() {
    hasErrors = true;
  }

  public boolean getHasError() {
    return hasErrors;
  }

  public boolean getIsGenerated() {
    return isGenerated;
  }

  /**
   * If this field has a non-conflicting type set then it will create a new FieldType with the
   * refined restrictions (the same FieldType object will be returned if the refinement does not
   * change the current type). Throws an exception if the refined restrictions are empty.
   */
  public FieldType refineType(TypeRestrictions newRestrictions) throws ConflictingExpressionType {
    final TypeRestrictions refinedType = this.typeRestrictions.refineType(newRestrictions);
    // An unchanged type returns this, so callers can detect "no change" by reference.
    // TypeEnvironment.refineType relies on that.
    if (!refinedType.isSameType(typeRestrictions)) {
      if (refinedType.isEmpty()) {
        throw new ConflictingExpressionType(new TableauErrorCode(-15036267), this.typeRestrictions, newRestrictions);
      } else {
        final FieldType refinedFieldType =
            this.toBuilder()
                .setOriginalName(null)
                .setTypeRestrictions(refinedType)
                .setPreviousField(this)
                .build();
        // The built field's restrictions pass through withCoercibleTypes again, so they can
        // collapse back to the current type.
        if (refinedFieldType.typeRestrictions.isSameType(typeRestrictions)) {
          // Even though the allowed type was reduced, the TypeRestriction class dropped the
          // new one in favor of the old one which equals the current object in this case, so
          // no need to return a new object.
          return this;
        }
        return refinedFieldType;
      }
    }
    return this;
  }

  /**
   * Creates a new FieldType with the refined restrictions if refining by newRestriction changes
   * the current restrictions; otherwise the same FieldType object is returned.
   */
  public FieldType refineType(TypeRestriction newRestriction) throws ConflictingExpressionType {
    FieldType retVal = this;
    final TypeRestrictions refinedType = this.typeRestrictions.refineType(newRestriction);
    // This compares by reference, not isSameType. A refinement that returns a new but equal
    // TypeRestrictions still produces a new field whose previous field is this one.
    if (refinedType != this.typeRestrictions) {
      retVal = this.toBuilder()
          .setOriginalName(null)
          .setTypeRestrictions(refinedType)
          .setPreviousField(this)
          .build();
    }
    return retVal;
  }

  /** Helper to return the allowedTypes from the typeRestrictions */
  public TypeUnion typeUnion() {
    return this.typeRestrictions.currentAllowedTypes;
  }

  // Returns a new FieldType with the new restrictions merged into the current ones.
  public FieldType applyRestrictions(TypeRestrictions newRestrictions) {
    // Unlike refineType, this also clears fieldLineage. The result is always a new object, even
    // when the merge leaves the type unchanged.
    return toBuilder()
        .setTypeRestrictions(this.typeRestrictions.merge(newRestrictions))
        .setPreviousField(this)
        .setOriginalName(null)
        .setFieldLineage(null)
        .build();
  }

  /**
   * Returns a new {@link FieldType} with the new {@link FieldType#fieldId} set
   *
   * @param fieldId The new fieldId to set on {@link FieldType}
   * @return A new {@link FieldType} with the {@link FieldType#fieldId} set
   */
  public FieldType setFieldId(String fieldId) {
    // Keeps previousField as it is rather than chaining to this field. The result is therefore a
    // sibling version, not a successor.
    return toBuilder().setOriginalName(null).setFieldId(fieldId).build();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this)
        .append("name", name)
        .append("typeRestrictions", this.typeRestrictions.currentAllowedTypes)
        .append("previousField", previousField != null ? previousField.hashCode() : "null")
        .append("endpointIntroduced", endpointIntroduced)
        .append("physicalName", physicalName)
        .toString();
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }

    if (object instanceof FieldType) {
      final FieldType fieldType = (FieldType) object;
      return Objects.equals(name, fieldType.name)
          && Objects.equals(originalName, fieldType.originalName)
          && Objects.equals(collation, fieldType.collation)
          && Objects.equals(this.typeRestrictions, fieldType.typeRestrictions)
          && Objects.equals(previousField, fieldType.previousField)
          && Objects.equals(endpointIntroduced, fieldType.endpointIntroduced)
          && Objects.equals(fieldId, fieldType.fieldId)
          && Objects.equals(fieldLineage, fieldType.fieldLineage)
          && Objects.equals(semanticRole, fieldType.semanticRole)
          && hasErrors == fieldType.hasErrors
          && Objects.equals(physicalName, fieldType.physicalName);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // hasErrors and isGenerated are left out. Leaving out hasErrors keeps the hash stable after
    // setHasError while staying consistent with equals.
    return Objects.hash(
        name,
        originalName,
        collation,
        typeRestrictions,
        previousField,
        endpointIntroduced,
        fieldId,
        fieldLineage,
        semanticRole,
        physicalName);
  }

  /**
   * Retrieves the physical name of the specified previous field.
   *
   * If the previous field has a defined physical name (not null), that physical name is returned.
   * Otherwise, it returns the name of the previous field.
   *
   * @param previousField the field whose physical name is to be retrieved; may be null
   * @return the physical name of the previous field if it exists, otherwise the name of the previous field; null if previousField is null
   */
  protected static String getPhysicalNameOfPreviousField(final FieldType previousField) {
    if (previousField == null) {
      return null;
    }

    // Use physical name if available, otherwise use the name.
    // This is to ensure that we preserve the original physical name in case it gets renamed somewhere along the lineage
    return previousField.physicalName != null ? previousField.physicalName : previousField.name;
  }
}

/*
 * Describes one field as parameters: name, type and collation, an optional caption and ordinal,
 * and a generated flag. Jackson builds it through the annotated six-argument constructor. The
 * setters mix two styles: name, type and collation return this for chaining, while caption,
 * ordinal and isGenerated return void. equals compares all six values, while hashCode covers every
 * value except ordinal.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

import javax.annotation.Nullable;

public class FieldParameter {

  /**
   * The fields have package-private access, so classes in this package can read or change them
   * without the setters.
   */
  StringParameter name;
  StringParameter type;
  StringParameter collation;
  @Nullable StringParameter caption;
  @Nullable IntParameter ordinal;
  @Nullable boolean isGenerated;

  @JsonCreator
  public FieldParameter(
      @JsonProperty("name") StringParameter name,
      @JsonProperty("type") StringParameter type,
      @JsonProperty("collation") StringParameter collation,
      @JsonProperty("caption") StringParameter caption,
      @JsonProperty("ordinal") IntParameter ordinal,
      @JsonProperty("isGenerated") boolean isGenerated) {
    this.name = name;
    this.type = type;
    this.collation = collation;
    this.caption = caption;
    this.ordinal = ordinal;
    this.isGenerated = isGenerated;
  }

  public StringParameter getName() {
    return name;
  }

  /**
   * Returns this, like the type and collation setters. The caption, ordinal and isGenerated
   * setters return void and cannot be chained.
   */
  public FieldParameter setName(StringParameter name) {
    this.name = name;
    return this;
  }

  public StringParameter getType() {
    return type;
  }

  public FieldParameter setType(StringParameter type) {
    this.type = type;
    return this;
  }

  public StringParameter getCollation() {
    return collation;
  }

  public FieldParameter setCollation(StringParameter collation) {
    this.collation = collation;
    return this;
  }

  @Nullable
  public StringParameter getCaption() {
    return caption;
  }

  public void setCaption(@Nullable StringParameter caption) {
    this.caption = caption;
  }

  @Nullable
  public IntParameter getOrdinal() {
    return ordinal;
  }

  public void setOrdinal(@Nullable IntParameter ordinal) {
    this.ordinal = ordinal;
  }

  @Nullable
  public boolean getIsGenerated() {
    return isGenerated;
  }

  public void setIsGenerated(@Nullable boolean isGenerated) {
    this.isGenerated = isGenerated;
  }

  /**
   * Compares each of the six values in turn and returns false at the first difference. Null-safe
   * Objects.equals covers the object fields and == covers the boolean.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FieldParameter)) {
      return false;
    }
    // The cast is exact-type-agnostic: any FieldParameter subclass with the same values compares
    // equal.
    FieldParameter field = (FieldParameter) obj;
    if (!Objects.equals(name, field.name)) {
      return false;
    }
    if (!Objects.equals(type, field.type)) {
      return false;
    }
    if (!Objects.equals(collation, field.collation)) {
      return false;
    }
    if (!Objects.equals(caption, field.caption)) {
      return false;
    }
    if (!Objects.equals(ordinal, field.ordinal)) {
      return false;
    }
    if (isGenerated != field.isGenerated) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Leaves out ordinal, which is still legal. Fields that differ only by ordinal are unequal but
    // share a hash, so they land in the same bucket.
    return Objects.hash(name, type, collation, caption, isGenerated);
  }

}

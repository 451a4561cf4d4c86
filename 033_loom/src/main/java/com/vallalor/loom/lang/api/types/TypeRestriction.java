/*
 * Pairs a required TypeUnion with the SourceInfo that imposed it, as one entry of a restriction
 * history. Jackson reads and writes both fields by their property names.
 */
package com.vallalor.loom.lang.api.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * One requirement on a field's type plus the source that imposed it.
 */
@Immutable
public class TypeRestriction {

  @JsonProperty("typeRequirement")
  final TypeUnion typeRequirement;
  @JsonProperty("sourceInfo")
  final SourceInfo sourceInfo;

  @JsonCreator
  public TypeRestriction(
      @JsonProperty("typeRequirement") TypeUnion typeRequirement,
      @JsonProperty("sourceInfo") SourceInfo sourceInfo) {
    this.typeRequirement = typeRequirement;
    this.sourceInfo = sourceInfo;
  }

  public TypeUnion getTypeRequirement() {
    return typeRequirement;
  }

  @Override
  public boolean equals(Object obj) {
    // sourceInfo goes through Objects.equals, so two restrictions whose sources are both null are
    // equal. typeRequirement is compared through TypeUnion.equals, which compares type masks.
    return obj instanceof TypeRestriction
        && typeRequirement.equals(((TypeRestriction) obj).typeRequirement)
        && Objects.equals(sourceInfo, ((TypeRestriction) obj).sourceInfo);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal restrictions get equal hashes.
    return Objects.hash(typeRequirement, sourceInfo);
  }
}

/*
 * Pairs one required set of types with source info describing it; TypeRestrictions intersects
 * these requirements and keeps each one.
 */
package com.vallalor.expressions.lang.expressions.api.types;

import javax.annotation.concurrent.Immutable;

@Immutable
public class TypeRestriction {

  final TypeUnion typeRequirement;
  final SourceInfo sourceInfo;

  public TypeRestriction(
      TypeUnion typeRequirement, SourceInfo sourceInfo) {
    this.typeRequirement = typeRequirement;
    this.sourceInfo = sourceInfo;
  }

  public TypeUnion getTypeRequirement() {
    return typeRequirement;
  }
}

/*
 * Tracks the basic types a value may still have, with the history of restrictions that narrowed
 * them. Each instance is immutable: refineType intersects the allowed union with a new restriction
 * and appends that restriction to the history. It returns this same instance when the union would
 * not change, and EMPTY when the two unions share no type. Type queries such as isSingleType,
 * isSuperSetOf and relationTo look only at the allowed union and delegate to TypeUnion.
 */
package com.vallalor.loom.lang.api.types;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.lang.api.TypeRelationships;

import java.util.List;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * A collection of {@link TypeRestriction}. JSON holds only the allowed types and the history.
 */
@Immutable
@JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public final class TypeRestrictions {

  /**
   * Built by the private constructor, so every type is allowed and the history is empty; the other
   * constants also start with an empty history.
   */
  public static final TypeRestrictions ANY = new TypeRestrictions();
  public static final TypeRestrictions BOOLEAN = new TypeRestrictions(
      TypeUnion.BOOL_UNION, ImmutableList.of());
  public static final TypeRestrictions INT = new TypeRestrictions(
      TypeUnion.INT_UNION, ImmutableList.of());
  public static final TypeRestrictions REAL = new TypeRestrictions(
      TypeUnion.REAL_UNION, ImmutableList.of());
  public static final TypeRestrictions STRING = new TypeRestrictions(
      TypeUnion.STRING_UNION, ImmutableList.of());
  public static final TypeRestrictions DATE = new TypeRestrictions(
      TypeUnion.DATE_UNION, ImmutableList.of());
  public static final TypeRestrictions DATETIME = new TypeRestrictions(
      TypeUnion.DATETIME_UNION, ImmutableList.of());
  /**
   * refineType returns this shared instance when no type survives, so the histories of both sides
   * are dropped in that case.
   */
  public static final TypeRestrictions EMPTY = new TypeRestrictions(
      TypeUnion.EMPTY_UNION, ImmutableList.of());

  @JsonProperty("currentAllowedTypes")
  final TypeUnion currentAllowedTypes;
  @JsonProperty("restrictions")
  final ImmutableList<TypeRestriction> restrictions;

  /**
   * Widens only the allowed union through TypeUnion.withCoercibleTypes; the history is reused
   * unchanged.
   */
  public TypeRestrictions withCoercibleTypes() {
    return new TypeRestrictions(
        currentAllowedTypes.withCoercibleTypes(),
        restrictions);
  }

  /**
   * A single-type restriction from a loom type name such as "integer"; unknown names give None.
   */
  public static TypeRestrictions fromLoomType(String loomTypeStr,
      SourceInfo sourceInfo) {
    // The name becomes a BasicType, then a one-type union, then a restriction tagged with the
    // source, so the result's history holds exactly that one restriction.
    BasicType basicType = BasicType.fromLoomType(loomTypeStr);
    TypeUnion typeUnion = new TypeUnion(basicType);
    TypeRestriction restriction = new TypeRestriction(typeUnion, sourceInfo);
    return new TypeRestrictions(restriction);
  }

  public static TypeRestrictions fromLoomTypeStr(String loomTypeStr) {
    // The restriction made here carries a null source.
    return fromLoomType(loomTypeStr, null);
  }

  public TypeRestrictions(TypeRestriction typeRestriction) {
    // The allowed union starts as exactly the restriction's requirement.
    this.currentAllowedTypes = typeRestriction.typeRequirement;
    this.restrictions = ImmutableList.of(typeRestriction);
  }

  private TypeRestrictions() {
    this.currentAllowedTypes = TypeUnion.ANY_UNION;
    this.restrictions = ImmutableList.of();
  }

  /**
   * A null history is kept as empty.
   */
  @JsonCreator
  public TypeRestrictions(@JsonProperty("currentAllowedTypes") TypeUnion currentAllowedTypes,
      @JsonProperty("restrictions") List<TypeRestriction> restrictions) {
    this.currentAllowedTypes = currentAllowedTypes;
    // Copying means later changes to the caller's list do not reach this instance.
    this.restrictions = restrictions == null ? ImmutableList.of() : ImmutableList.copyOf(restrictions);
  }

  /**
   * Will return true if currentAllowedTypes contains exactly 1 basicType
   */
  public boolean isSingleType() {
    return currentAllowedTypes.isSingleType();
  }


  /**
   * Will return the number of possible types from the currentAllowedTypes
   */
  public int numPossibleTypes() {
    return currentAllowedTypes.numPossibleTypes();
  }

  public BasicType getBasicType() {
    // The assert runs only when assertions are enabled; without them a multi-type union still gets
    // whatever coerceToBasicType picks.
    assert isSingleType();
    return currentAllowedTypes.coerceToBasicType();
  }

  public BasicType coerceToBasicType() {
    return currentAllowedTypes.coerceToBasicType();
  }

  public boolean isSuperSetOf(final TypeRestrictions other) {
    return currentAllowedTypes.isSuperSetOf(other.currentAllowedTypes);
  }

  public boolean isSuperSetOf(final TypeUnion other) {
    return currentAllowedTypes.isSuperSetOf(other);
  }

  public boolean isSuperSetOf(final BasicType other) {
    return currentAllowedTypes.isSuperSetOf(other);
  }

  public TypeRelationships relationTo(final TypeRestrictions other) {
    return relationTo(other.currentAllowedTypes);
  }

  /**
   * Same is tested before Intersecting because two identical unions would also pass the
   * intersection test.
   */
  public TypeRelationships relationTo(final TypeUnion otherUnion) {
    if (isSameType(otherUnion)) {
      return TypeRelationships.Same;
    }
    if (currentAllowedTypes.containsIntersectingTypes(otherUnion)) {
      return TypeRelationships.Intersecting;
    }
    return TypeRelationships.Disjoint;
  }

  public boolean containsIntersectingTypes(final TypeUnion otherUnion) {
    return currentAllowedTypes.containsIntersectingTypes(otherUnion);
  }

  /**
   * Strict means a superset that is not the same union, so INT is not a strict superset of INT.
   */
  public boolean isStrictSuperSetOf(final TypeRestrictions other) {
    return this.currentAllowedTypes.isSuperSetOf(other.currentAllowedTypes)
        && !this.currentAllowedTypes.isSameType(other.currentAllowedTypes);
  }

  public boolean isSameType(final TypeRestrictions other) {
    return currentAllowedTypes.isSameType(other.currentAllowedTypes);
  }

  public boolean isSameType(final TypeUnion other) {
    return currentAllowedTypes.isSameType(other);
  }

  /**
   * Only the allowed union is compared, so a refined instance with a non-empty history still
   * counts as any, although equals with ANY would be false.
   */
  public boolean isAny() {
    return isSameType(ANY);
  }

  public boolean isEmpty() {
    return isSameType(EMPTY);
  }

  /**
   * An unchanged union keeps this instance and its history; a disjoint one gives EMPTY; otherwise
   * both histories are joined, e.g. two restrictions here plus one there give a history of three.
   */
  public TypeRestrictions refineType(TypeRestrictions newRestrictions) {
    if (isSameType(newRestrictions)) {
      return this;
    } else {
      if (currentAllowedTypes.containsIntersectingTypes(
          newRestrictions.currentAllowedTypes)) {
        return merge(newRestrictions);
      } else {
        return EMPTY;
      }
    }
  }

  /**
   * Same three outcomes as the overload above, but only the single new restriction is appended, so
   * a history of two becomes three.
   */
  public TypeRestrictions refineType(TypeRestriction restriction) {
    if (currentAllowedTypes.isSameType(restriction.typeRequirement)) {
      return this;
    } else {
      if (currentAllowedTypes.containsIntersectingTypes(
          restriction.typeRequirement)) {
        return merge(restriction);
      } else {
        return EMPTY;
      }
    }
  }

  TypeRestrictions merge(TypeRestriction other) {
    // The allowed union is TypeUnion's intersection of both requirements; the history keeps
    // earlier restrictions first, so its order records the refinement sequence.
    TypeUnion newTypeUnion = currentAllowedTypes.intersect(other.typeRequirement);
    ImmutableList<TypeRestriction> newRestrictions = ImmutableList.<TypeRestriction>builder()
        .addAll(restrictions)
        .add(other)
        .build();

    return new TypeRestrictions(newTypeUnion, newRestrictions);
  }

  TypeRestrictions merge(TypeRestrictions other) {
    TypeUnion newTypeUnion = currentAllowedTypes.intersect(other.currentAllowedTypes);
    // This instance's restrictions come before the other's in the joined history.
    ImmutableList<TypeRestriction> newRestrictions = ImmutableList.<TypeRestriction>builder()
        .addAll(restrictions)
        .addAll(other.restrictions)
        .build();

    return new TypeRestrictions(newTypeUnion, newRestrictions);
  }

  public TypeUnion getCurrentAllowedTypes() {
    return currentAllowedTypes;
  }

  public String prettyPrint() {
    return currentAllowedTypes.prettyPrint();
  }

  /**
   * Equal when the allowed types and the history are equal.
   */
  @Override
  public boolean equals(Object obj) {
    // Instances with the same allowed union but different histories are unequal, unlike
    // isSameType.
    return obj instanceof TypeRestrictions
        && currentAllowedTypes.equals(((TypeRestrictions) obj).currentAllowedTypes)
        && restrictions.equals(((TypeRestrictions) obj).restrictions);
  }

  @Override
  public int hashCode() {
    return Objects.hash(currentAllowedTypes, restrictions);
  }

  @Override
  public String toString() {
    return prettyPrint();
  }
}

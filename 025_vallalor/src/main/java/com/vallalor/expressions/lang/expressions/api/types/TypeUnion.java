package com.vallalor.expressions.lang.expressions.api.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A set of {@link BasicType}s held as the bitwise OR of their type masks. It is written to JSON as
 * that number.
 */
@Immutable
public final class TypeUnion {
  public static final TypeUnion EMPTY_UNION = new TypeUnion(0);
  public static final TypeUnion ANY_UNION = new TypeUnion(BasicType.Any);
  public static final TypeUnion BOOL_UNION = new TypeUnion(BasicType.Bool);
  public static final TypeUnion INT_UNION = new TypeUnion(BasicType.Int);
  public static final TypeUnion REAL_UNION = new TypeUnion(BasicType.Real);
  public static final TypeUnion INT_REAL_UNION = INT_UNION.union(BasicType.Real);
  public static final TypeUnion STRING_UNION = new TypeUnion(BasicType.Str);
  public static final TypeUnion DATE_UNION = new TypeUnion(BasicType.Date);
  public static final TypeUnion DATETIME_UNION = new TypeUnion(BasicType.Datetime);
  public static final TypeUnion SPATIAL_UNION = new TypeUnion(BasicType.Spatial);

  private final int typeMask;

  public TypeUnion(BasicType basicType) {
    this(basicType.typeMask);
  }

  @JsonCreator
  TypeUnion(int typeMask) {
    this.typeMask = typeMask & BasicType.Any.typeMask;
  }

  @JsonValue
  int getTypeMask() {
    return typeMask;
  }

  /**
   * Adds the types a value of these types may be used as: an integer is also accepted as a real,
   * and a local integer as a local real.
   */
  public TypeUnion withCoercibleTypes() {
    int mask = typeMask;
    if (contains(BasicType.Int)) {
      mask |= BasicType.Real.typeMask;
    }
    if (contains(BasicType.Localint)) {
      mask |= BasicType.Localreal.typeMask;
    }
    return mask == typeMask ? this : new TypeUnion(mask);
  }

  public TypeUnion union(BasicType other) {
    return new TypeUnion(typeMask | other.typeMask);
  }

  public TypeUnion union(TypeUnion other) {
    return new TypeUnion(typeMask | other.typeMask);
  }

  public TypeUnion intersect(TypeUnion other) {
    return new TypeUnion(typeMask & other.typeMask);
  }

  public boolean contains(BasicType basicType) {
    return (typeMask & basicType.typeMask) == basicType.typeMask;
  }

  public boolean isSingleType() {
    return Integer.bitCount(typeMask) == 1;
  }

  public int numPossibleTypes() {
    return Integer.bitCount(typeMask);
  }

  /**
   * The first type of the coercion order that the set holds; see {@link BasicType#fromBits}.
   */
  public BasicType coerceToBasicType() {
    return BasicType.fromBits(typeMask);
  }

  public boolean isSuperSetOf(TypeUnion other) {
    return (typeMask & other.typeMask) == other.typeMask;
  }

  public boolean isSuperSetOf(BasicType other) {
    return contains(other);
  }

  public boolean containsIntersectingTypes(TypeUnion other) {
    return (typeMask & other.typeMask) != 0;
  }

  public boolean isSameType(TypeUnion other) {
    return typeMask == other.typeMask;
  }

  /**
   * "any", "empty", or the loom names of the types joined by " | ", e.g. "integer | real".
   */
  public String prettyPrint() {
    if (isSameType(ANY_UNION)) {
      return BasicType.Any.typeStr;
    }
    if (typeMask == 0) {
      return "empty";
    }
    List<String> names = new ArrayList<>();
    for (BasicType basicType : BasicType.values()) {
      if (basicType != BasicType.Any && contains(basicType)) {
        names.add(basicType.typeStr);
      }
    }
    return String.join(" | ", names);
  }

  /**
   * The single types in the set, in declaration order, without Any.
   */
  public List<BasicType> basicTypes() {
    List<BasicType> types = new ArrayList<>();
    for (BasicType basicType : BasicType.values()) {
      if (basicType != BasicType.Any && contains(basicType)) {
        types.add(basicType);
      }
    }
    return types;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof TypeUnion && ((TypeUnion) obj).typeMask == typeMask;
  }

  @Override
  public int hashCode() {
    return typeMask;
  }

  @Override
  public String toString() {
    return prettyPrint();
  }
}

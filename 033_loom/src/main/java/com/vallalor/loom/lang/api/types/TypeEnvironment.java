/*
 * Tracks field types for one scope: a name-to-FieldType map, names removed from the scope, names
 * whose types were assumed, an open flag and a list of outer environments. Fields are added once
 * with addNewType, narrowed with refineType, replaced with overrideType and dropped with
 * removeTypeAndMarkNotPresent. Every lookup here reads only this scope's map; the previous list is
 * stored and compared but never walked. Constructors copy the supplied map and sets, while the
 * setters store the given collections directly.
 */
package com.vallalor.loom.lang.api.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Lexically scoped Type Environment class. This holds a map of field types and adds a reference
 * chain to outer scopes (ie. chain in the style of a cons-list).
 *
 * <p>There are two different kinds of TypeEnvironments: -- Closed TypeEnvironments containing a
 * specific collection of fields -- Open TypeEnvironments that assume all fields from the outer
 * scoped exist.
 */
public final class TypeEnvironment {

  /**
   * types, notPresent and assumedFields are copied into fresh hash collections, so they must be
   * non-null, and later changes here do not reach the caller's collections. previous is stored as
   * given.
   */
  @JsonCreator
  public TypeEnvironment(
      @JsonProperty("isOpen") boolean isOpen,
      @JsonProperty("types") Map<String, FieldType> types,
      @JsonProperty("notPresent") Set<String> notPresent,
      @JsonProperty("assumedFields") Set<String> assumedFields,
      @JsonProperty("previous") ImmutableList<TypeEnvironment> previous) {
    this.isOpen = isOpen;
    this.types = Maps.newHashMap(types);
    this.notPresent = Sets.newHashSet(notPresent);
    this.assumedFields = Sets.newHashSet(assumedFields);
    this.previous = previous;
  }

  public TypeEnvironment(boolean isOpen) {
    this(isOpen, (TypeEnvironment) null);
  }

  /**
   * A null outer environment becomes an empty list, so previous is never null after construction.
   */
  public TypeEnvironment(boolean isOpen, TypeEnvironment previous) {
    this(isOpen, previous != null ? ImmutableList.of(previous) : ImmutableList.of());
  }

  public TypeEnvironment(boolean isOpen, ImmutableList<TypeEnvironment> previous) {
    this(isOpen, new HashMap<>(), new HashSet<>(), new HashSet<>(), previous);
  }

  /**
   * The collections are copied here and again by the delegated constructor.
   */
  public TypeEnvironment(
      boolean isOpen,
      Map<String, FieldType> types,
      Set<String> notPresent,
      Set<String> assumedFields,
      TypeEnvironment previous) {
    this(
        isOpen,
        Maps.newHashMap(types),
        Sets.newHashSet(notPresent),
        Sets.newHashSet(assumedFields),
        previous != null ? ImmutableList.of(previous) : ImmutableList.of());
  }

  /**
   * put replaces any existing entry of the same name. The assert reports a duplicate only when
   * assertions are enabled; otherwise the old type is overwritten.
   */
  public TypeEnvironment addNewType(FieldType fieldType) {
    FieldType originalVal = this.types.put(fieldType.name, fieldType);
    assert (originalVal == null);
    return this;
  }

  /**
   * The assumed mark lives in a separate set, so later refining, overriding or removing the type
   * leaves the name marked as assumed.
   */
  public TypeEnvironment addNewTypeAndMarkAssumed(FieldType fieldType) {
    addNewType(fieldType);
    this.assumedFields.add(fieldType.name);
    return this;
  }

  /**
   * Only this scope's map is searched. An unknown name yields null, and the delegated call then
   * fails with a NullPointerException.
   */
  public boolean refineType(String name, TypeRestrictions typeRestrictions)
      throws ConflictingExpressionType {
    FieldType currFieldType = this.types.get(name);
    return refineType(currFieldType, typeRestrictions);
  }

  /**
   * A change is detected by reference: FieldType.refineType returns the same object when the
   * restrictions do not change. A true result means the map now holds a new FieldType whose
   * previousField is the old one. If refinement leaves no allowed types, ConflictingExpressionType
   * propagates and the map is untouched.
   */
  public boolean refineType(FieldType currFieldType, TypeRestrictions typeRestrictions)
      throws ConflictingExpressionType {
    FieldType newFieldType = currFieldType.refineType(typeRestrictions);
    boolean hasChanged = (newFieldType != currFieldType);
    if (hasChanged) {
      overrideType(newFieldType);
    }
    return hasChanged;
  }

  /**
   * Unlike addNewType there is no duplicate check; the entry keyed by fieldType.name is replaced
   * or created.
   */
  public void overrideType(FieldType fieldType) {
    this.types.put(fieldType.name, fieldType);
  }

  /**
   * A name absent from the map is still recorded as not present.
   */
  public void removeTypeAndMarkNotPresent(String fieldName) {
    this.types.remove(fieldName);
    this.notPresent.add(fieldName);
  }

  public FieldType getType(String name) {
    return this.types.get(name);
  }

  public boolean isOpen() {
    return isOpen;
  }

  public TypeEnvironment setOpen(boolean open) {
    isOpen = open;
    return this;
  }

  public Map<String, FieldType> getTypes() {
    return types;
  }

  /**
   * The setters store the passed collections without copying, so later changes made by the caller
   * show up in this environment.
   */
  public TypeEnvironment setTypes(Map<String, FieldType> types) {
    this.types = types;
    return this;
  }

  public Set<String> getNotPresent() {
    return notPresent;
  }

  public TypeEnvironment setNotPresent(Set<String> notPresent) {
    this.notPresent = notPresent;
    return this;
  }

  public Set<String> getAssumedFields() {
    return assumedFields;
  }

  public TypeEnvironment setAssumedFields(Set<String> assumedFields) {
    this.assumedFields = assumedFields;
    return this;
  }

  public ImmutableList<TypeEnvironment> getPrevious() {
    return previous;
  }

  public TypeEnvironment setPrevious(ImmutableList<TypeEnvironment> previous) {
    this.previous = previous;
    return this;
  }

  /**
   * The state is package-private, so code in this package can read and change it directly,
   * bypassing the methods above.
   */
  boolean isOpen;
  Map<String, FieldType> types;
  Set<String> notPresent;
  // Fields whose type was assumed rather than tracked to an origin, so the source of an error
  // or of the correct field type is not known.
  Set<String> assumedFields;
  /**
   * Constructors never store null here, but setPrevious accepts whatever it is given.
   */
  @Nonnull ImmutableList<TypeEnvironment> previous;

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }

    if (object instanceof TypeEnvironment) {
      final TypeEnvironment typeEnvironment = (TypeEnvironment) object;
      // Equality also compares the outer environments, so it recurses through the whole chain of
      // previous scopes.
      return Objects.equals(this.isOpen, typeEnvironment.isOpen)
          && Objects.equals(this.types, typeEnvironment.types)
          && Objects.equals(this.notPresent, typeEnvironment.notPresent)
          && Objects.equals(this.assumedFields, typeEnvironment.assumedFields)
          && Objects.equals(this.previous, typeEnvironment.previous);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash covers the mutable map and sets, so changing an environment after placing it in a
    // hash-based collection changes its hash.
    return Objects.hash(this.isOpen, this.types, this.notPresent, this.assumedFields, this.previous);
  }
}

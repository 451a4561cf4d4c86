/*
 * Holds the type checker's mutable state at one point: a map from field name to FieldType, the set
 * of names known to be absent, the set of names that were assumed, and an open flag. Its previous
 * list links it to the environment it was derived from, or to several where branches join.
 * Refinement asks FieldType.refineType for a new version and replaces the map entry only when a
 * different instance comes back. Constructors copy the given map and sets, but the setters and
 * getters hand over the live collections.
 */
package com.vallalor.expressions.lang.expressions.api.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;

import jakarta.annotation.Nonnull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A typing environment holding the state of the type checker at a specific point in its execution
 * <p>
 * TypeEnvironments can have a list of previous TypeEnvironments in cases where there are branches
 * within the type flow before they merge downstream
 */
public final class TypeEnvironment {

  boolean isOpen;
  Map<String, FieldType> types;
  Set<String> notPresent;
  Set<String> assumedFields;

  /**
   * This is a reference to the TypeEnvironments from which this one originated from.
   **/
  @Nonnull
  ImmutableList<TypeEnvironment> previous;

  public TypeEnvironment(final boolean isOpen) {
    this(isOpen, (TypeEnvironment) null);
  }

  /**
   * A null previous becomes an empty list, so previous is not left null on this path.
   */
  public TypeEnvironment(final boolean isOpen, final TypeEnvironment previous) {
    this(isOpen, previous != null ? ImmutableList.of(previous) : ImmutableList.of());
  }

  public TypeEnvironment(final boolean isOpen,
      final ImmutableList<TypeEnvironment> previous) {
    this(isOpen, new HashMap<>(), new HashSet<>(), new HashSet<>(), previous);
  }

  public TypeEnvironment(
      boolean isOpen,
      Map<String, FieldType> types,
      Set<String> notPresent,
      Set<String> assumedFields,
      TypeEnvironment previous) {
    // Copies here and again in the delegated constructor, so later changes to the caller's
    // collections do not affect this environment.
    this(
        isOpen,
        Maps.newHashMap(types),
        Sets.newHashSet(notPresent),
        Sets.newHashSet(assumedFields),
        previous != null ? ImmutableList.of(previous) : ImmutableList.of());
  }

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

  public TypeEnvironment addNewType(final FieldType fieldType) {
    // put overwrites an existing entry. The assertion only runs when assertions are enabled; with
    // them off, a duplicate name silently replaces the earlier type.
    final FieldType originalVal = types.put(fieldType.name, fieldType);
    assert originalVal == null;
    return this;
  }

  public TypeEnvironment addNewTypeAndMarkAssumed(final FieldType fieldType) {
    addNewType(fieldType);
    // The name stays in assumedFields even if the field is later removed or overridden.
    assumedFields.add(fieldType.name);
    return this;
  }

  public boolean refineType(final String name, TypeRestrictions typeRestrictions)
      throws ConflictingExpressionType {
    // An unknown name yields null here, and the next overload then fails with a
    // NullPointerException.
    final FieldType currFieldType = types.get(name);

    return refineType(currFieldType, typeRestrictions);
  }

  public boolean refineType(final FieldType currFieldType, TypeRestrictions typeRestrictions)
      throws ConflictingExpressionType {

    // If this throws ConflictingExpressionType, the map is left untouched.
    final FieldType newFieldType = currFieldType.refineType(typeRestrictions);

    // Identity comparison works because FieldType.refineType returns the same instance whenever
    // the type did not change.
    final boolean hasChanged = newFieldType != currFieldType;

    if (hasChanged) {
      overrideType(newFieldType);
    }

    return hasChanged;
  }

  public void overrideType(final FieldType fieldType) {
    final FieldType originalVal = types.put(fieldType.name, fieldType);
    // Meant only for names already present. With assertions off, a new name is simply added.
    assert originalVal != null;
  }

  public void removeTypeAndMarkNotPresent(final String fieldName) {
    // The name is not taken out of assumedFields, and a later addNewType does not remove it from
    // notPresent.
    types.remove(fieldName);
    notPresent.add(fieldName);
  }

  public FieldType getType(final String name) {
    return types.get(name);
  }

  public boolean isOpen() {
    return isOpen;
  }

  public TypeEnvironment setOpen(final boolean isOpen) {
    this.isOpen = isOpen;
    return this;
  }

  /**
   * Returns the live map, so changes made by the caller change this environment.
   */
  public Map<String, FieldType> getTypes() {
    return types;
  }

  public TypeEnvironment setTypes(final Map<String, FieldType> types) {
    this.types = types;
    return this;
  }

  public Set<String> getNotPresent() {
    return notPresent;
  }

  public TypeEnvironment setNotPresent(final Set<String> notPresent) {
    this.notPresent = notPresent;
    return this;
  }

  public Set<String> getAssumedFields() {
    return assumedFields;
  }

  public TypeEnvironment setAssumedFields(final Set<String> assumedFields) {
    this.assumedFields = assumedFields;
    return this;
  }

  public ImmutableList<TypeEnvironment> getPrevious() {
    return previous;
  }

  public TypeEnvironment setPrevious(final ImmutableList<TypeEnvironment> previous) {
    this.previous = previous;
    return this;
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    if (object instanceof TypeEnvironment) {
      final TypeEnvironment typeEnvironment = (TypeEnvironment) object;
      // Comparing previous recurses through all ancestor environments.
      return Objects.equals(isOpen, typeEnvironment.isOpen)
          && Objects.equals(types, typeEnvironment.types)
          && Objects.equals(notPresent, typeEnvironment.notPresent)
          && Objects.equals(assumedFields, typeEnvironment.assumedFields)
          && Objects.equals(previous, typeEnvironment.previous);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(isOpen, types, notPresent, assumedFields, previous);
  }

}

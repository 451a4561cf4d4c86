/*
 * Pairs a ParameterScope with TypeEnvironments keyed by namespace name; getDefault reads the entry
 * under DEFAULT_NAME. How mutable the map is depends on the constructor. The first constructor
 * creates its own HashMap, the second uses the caller's map directly, and the third builds an
 * ImmutableMap, on which put throws UnsupportedOperationException. createEmpty builds one open
 * environment with no outer scope under the default name.
 */
package com.vallalor.loom.lang.api.types;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A TypeNamespace holds a parameter scope and the TypeEnvironments, keyed by namespace name, that
 * are used to look up field names. The default TypeEnvironment is stored under <code>
 * TypeNamespace.DEFAULT_NAME</code>.
 */
public class TypeNamespace {

  public TypeNamespace(ParameterScope parameterScope) {
    this.parameterScope = parameterScope;
    this.typeEnvironments = new HashMap<>();
  }

  public TypeNamespace(
      ParameterScope parameterScope, Map<String, TypeEnvironment> typeEnvironments) {
    this.parameterScope = parameterScope;
    this.typeEnvironments = typeEnvironments;
  }

  public TypeNamespace(ParameterScope parameterScope, TypeEnvironment typeEnv) {
    this.parameterScope = parameterScope;
    // The literal matches DEFAULT_NAME, so getDefault finds this environment. ImmutableMap.of
    // rejects a null typeEnv.
    this.typeEnvironments = ImmutableMap.of("Default", typeEnv);
  }

  public TypeEnvironment getDefault() {
    return this.typeEnvironments.get(DEFAULT_NAME);
  }

  public TypeEnvironment get(@Nonnull String namespace) {
    return this.typeEnvironments.get(namespace);
  }

  public int size() {
    return this.typeEnvironments.size();
  }

  /**
   * The assert reports a duplicate namespace only when assertions are enabled; otherwise the
   * earlier environment is replaced.
   */
  void put(@Nonnull String namespace, @Nonnull TypeEnvironment typeEnv) {
    TypeEnvironment retVal = this.typeEnvironments.put(namespace, typeEnv);
    assert (retVal == null);
  }

  public final ParameterScope parameterScope;
  public final Map<String, TypeEnvironment> typeEnvironments;

  public static final String DEFAULT_NAME = "Default";

  public static TypeNamespace createEmpty() {
    return new TypeNamespace(new ParameterScope(), new TypeEnvironment(true));
  }
}

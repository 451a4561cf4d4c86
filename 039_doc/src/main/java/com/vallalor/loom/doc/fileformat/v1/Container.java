/*
 * Defines a graph node of base type container that wraps a LoomContainer. It maps string
 * namespaces to input and output endpoints, and it may hold a map of provided parameters. The two
 * endpoint maps are kept non-null: they start empty and their setters swap a null argument for a
 * new empty HashMap, so callers can iterate them without a check. All setters return this for
 * chaining.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.LoomContainer;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.parameters.Parameter;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class Container extends Node {
  private LoomContainer loomContainer;

  @Nonnull
  private Map<String, InputEndpoint> namespacesToInput = new HashMap<>();
  @Nonnull
  private Map<String, OutputEndpoint> namespacesToOutput = new HashMap<>();
  /**
   * Has no default and is not null-guarded, unlike the endpoint maps. Callers must handle a null
   * result from getProvidedParameters.
   */
  private Map<String, Parameter> providedParameters;

  /**
   * Fixes the base type for every Container, so it is not taken from input.
   */
  public Container() {
    super(NodeBaseType.container);
  }

  public LoomContainer getLoomContainer() {
    return loomContainer;
  }

  public Container setLoomContainer(LoomContainer loomContainer) {
    this.loomContainer = loomContainer;
    return this;
  }

  @Nonnull
  public Map<String, InputEndpoint> getNamespacesToInput() {
    return namespacesToInput;
  }

  /**
   * A null argument resets the field to a fresh empty map rather than storing null. Any other map
   * is stored by reference.
   */
  public Container setNamespacesToInput(Map<String, InputEndpoint> namespacesToInput) {
    if (namespacesToInput == null) {
      this.namespacesToInput = new HashMap<>();
    } else {
      this.namespacesToInput = namespacesToInput;
    }
    return this;
  }

  @Nonnull
  public Map<String, OutputEndpoint> getNamespacesToOutput() {
    return namespacesToOutput;
  }

  public Container setNamespacesToOutput(Map<String, OutputEndpoint> namespacesToOutput) {
    if (namespacesToOutput == null) {
      this.namespacesToOutput = new HashMap<>();
    } else {
      this.namespacesToOutput = namespacesToOutput;
    }
    return this;
  }

  public Map<String, Parameter> getProvidedParameters() {
    return providedParameters;
  }

  public Container setProvidedParameters(Map<String, Parameter> providedParameters) {
    this.providedParameters = providedParameters;
    return this;
  }
}

/*
 * Models an input node: a Node of input base type that names a connection by id, keeps its own
 * StringParameter connection attributes, and carries field lists, filters, sampling settings and
 * an ordered array of transform actions. Jackson reads and writes the @JsonProperty fields
 * directly. The two resolved-attribute maps are handed to
 * ParameterizableConnectionAttributesHelpers on each scoped read, and each attribute mutator
 * empties or trims them. Setters other than setSamplingType and setGroupByFields return this cast
 * to T, so T should be the concrete subclass for chaining to type-check.
 */
package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.EntityWithMutableConnectionAttributes;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.ParameterizableConnectionAttributesHelpers;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.versioning.SerializeWithDocumentFeature;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * InputNode: A node that takes external data into the tableau prep system. Usually maps to a connection.
 */
public class InputNode<T> extends Node implements EntityWithMutableConnectionAttributes {
  // When adding new fields to this class, please consider whether those fields need to be updated in the copy constructor

  public enum SamplingType {
    /**
     * Jackson uses these annotation strings as each constant's JSON text, so renaming a constant
     * leaves the format alone, but editing a string changes it.
     */
    @JsonProperty("RandomSampling") RANDOM_SAMPLING,
    @JsonProperty("TopNSampling") TOP_N_SAMPLING,
    @JsonProperty("StratifiedSampling") STRATIFIED_SAMPLING
  }
  @JsonProperty("connectionId")
  private String connectionId;

  /**
   * May stay null until a mutator or getConnectionAttributes creates it; getConnectionClass treats
   * null as having no class.
   */
  @JsonProperty("connectionAttributes")
  private Map<String, StringParameter> connectionAttributes;

  // a helper map used for internal bookkeeping; do not add this to the JSON serialization workflow
  private Map<String, String> resolvedConnectionAttributes;
  /**
   * Handled together with resolvedConnectionAttributes by both constructors, every attribute
   * mutator and getConnectionAttributes; neither map is compared in equals or hashed.
   */
  private Map<String, String> resolvedConnectionAttributesForEmptyScope;

  @JsonProperty("fields")
  private List<FieldParameter> fields;

  @SerializeWithDocumentFeature(id = "document.v2018_2_3.Flow")
  @JsonProperty("actions")
  private TransformNode[] actions;

  @JsonProperty("debugModeRowLimit")
  private Long debugModeRowLimit;

  @JsonProperty("originalDataTypes")
  private Map<String, String> originalDataTypes;

  @JsonProperty("randomSampling")
  private Boolean randomSampling = null;

  @JsonProperty("updateTimestamp")
  private Long updateTimestamp;

  @JsonProperty("restrictedFields")
  private Map<String, String> restrictedFields;

  @JsonProperty("userRenamedFields")
  private Map<String, String> userRenamedFields;

  @JsonProperty("selectedFields")
  private String[] selectedFields;

  @JsonProperty("samplingType")
  private SamplingType samplingType;

  @JsonProperty("groupByFields")
  private List<FieldParameter> groupByFields;

  @JsonProperty("filters")
  private List<InputFilter> filters;

  public static class InputFilter {

    @JsonProperty("filterName")
    String name;
    @JsonProperty("filterExpression")
    StringExpressionParameter expression;

    @JsonCreator
    public InputFilter(@JsonProperty("filterName") String name, @JsonProperty("filterExpression") StringExpressionParameter expression) {
      this.name = name;
      this.expression = expression;
    }
    InputFilter setName(String name) {
      this.name = name;
      return this;
    }
    public String getName() {
      return name;
    }
    InputFilter setExpression(StringExpressionParameter expr) {
      this.expression = expr;
      return this;
    }
    public StringExpressionParameter getExpression() {
      return this.expression;
    }
    /**
     * Hashes the concatenation of name and the expression's string form; string concatenation
     * turns a null part into the text null rather than throwing.
     */
    @Override
    public int hashCode() {
      return (this.name + this.expression).hashCode();
    }
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      InputFilter other = (InputFilter) obj;
      if (other == null) {
        return false;
      }
      return this.name.equals(other.name) && this.expression.equals(other.expression);
    }
  }

  /**
   * Creates both resolved maps up front, so deleteConnectionAttribute can call remove on them
   * without a null check.
   */
  public InputNode() {
    super(NodeBaseType.input);
    resolvedConnectionAttributes = new HashMap<>();
    resolvedConnectionAttributesForEmptyScope = new HashMap<>();
  }

  /**
   * Puts connectionAttributes into a new HashMap (null stays null) and both resolved maps into new
   * HashMaps (null becomes empty), so attribute mutators on the copy leave the original alone.
   * Every other field shares the original's reference: adding to the copy's fields or filters list
   * changes the original too, whereas addAction does not, since it replaces the array instead of
   * writing into it.
   */
  protected InputNode(InputNode inputNode) {
    super(inputNode);

    this.connectionId = inputNode.connectionId;
    this.connectionAttributes = inputNode.connectionAttributes == null ? null : new HashMap<String, StringParameter>(inputNode.connectionAttributes);
    this.fields = inputNode.fields;
    this.filters = inputNode.filters;
    this.actions = inputNode.actions;
    this.debugModeRowLimit = inputNode.debugModeRowLimit;
    this.selectedFields = inputNode.selectedFields;
    this.originalDataTypes = inputNode.originalDataTypes;
    this.userRenamedFields = inputNode.userRenamedFields;
    this.restrictedFields = inputNode.restrictedFields;
    this.updateTimestamp = inputNode.updateTimestamp;
    this.resolvedConnectionAttributes = inputNode.resolvedConnectionAttributes == null ? new HashMap<String, String>() : new HashMap<String, String>(inputNode.resolvedConnectionAttributes);
    this.resolvedConnectionAttributesForEmptyScope = inputNode.resolvedConnectionAttributesForEmptyScope == null ? new HashMap<String, String>() : new HashMap<String, String>(inputNode.resolvedConnectionAttributesForEmptyScope);
    this.samplingType = inputNode.samplingType;
    this.groupByFields = inputNode.groupByFields;
    this.randomSampling = inputNode.randomSampling;
  }

  public String getConnectionId() {
    return connectionId;
  }

  /**
   * The cast to T is unchecked; a wrong T surfaces as a ClassCastException at the caller's
   * assignment. The same holds for every setter here that returns T.
   */
  @SuppressWarnings("unchecked")
  public T setConnectionId(String connectionId) {
    this.connectionId = connectionId;
    return (T) this;
  }

  public List<FieldParameter> getFields() {
    return fields;
  }

  @SuppressWarnings("unchecked")
  public T setFields(List<FieldParameter> fields) {
    this.fields = fields;
    return (T) this;
  }

  /**
   * Returns a new empty array without storing it when none are set, so actions stays null;
   * otherwise it hands back the live array, and writing into it changes this node.
   */
  public TransformNode[] getActions() {
    if (actions == null) {
      return new TransformNode[] {};
    }
    return actions;
  }

  @SuppressWarnings("unchecked")
  public T setActions(TransformNode[] actions) {
    this.actions = actions;
    return (T) this;
  }

  /**
   * Grows the array by one on each call: with two actions, copyOf makes a length-3 array keeping
   * entries 0 and 1, and the new action lands at index 2. The old array is left unchanged, so a
   * holder of it, such as a copy made by the copy constructor, does not see the addition.
   */
  @SuppressWarnings("unchecked")
  public T addAction(TransformNode action) {
    if (actions == null) {
      actions = new TransformNode[] {action};
    } else {
      TransformNode[] newActions = Arrays.copyOf(actions, actions.length+1);
      newActions[actions.length] = action;
      actions = newActions;
    }
    return (T) this;
  }

  public List<InputFilter> getFilters() {
    return filters;
  }

  @SuppressWarnings("unchecked")
  public T setFilters(List<InputFilter> filters) {
    this.filters = filters;
    return (T) this;
  }

  public Map<String, String> getRestrictedFields() {
    return restrictedFields;
  }

  @SuppressWarnings("unchecked")
  public T setRestrictedFields(Map<String, String> restrictedFields) {
    this.restrictedFields = restrictedFields;
    return (T) this;
  }

  /**
   * Returns an empty string without creating the map when there are no attributes; with a map
   * lacking "class" it reads the native value of a StringParameter built from an empty string.
   */
  @Override
  public String getConnectionClass() {
    if (connectionAttributes == null) {
      return "";
    }
    return connectionAttributes.getOrDefault("class", new StringParameter("")).getNativeParameter();
  }

  /**
   * Returns the live map, possibly null; changes made through it skip the resolved-map resets that
   * the mutators perform.
   */
  @Override
  public Map<String, StringParameter> getRawConnectionAttributes() {
    return connectionAttributes;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T upsertConnectionAttribute(String attributeKey, String updatedValue) {
    if (connectionAttributes == null) {
      connectionAttributes = new HashMap<>();
    }
    connectionAttributes.put(attributeKey, new StringParameter(updatedValue));
    resolvedConnectionAttributes = new HashMap<>();
    resolvedConnectionAttributesForEmptyScope = new HashMap<>();
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T deleteConnectionAttribute(String attributeKey) {
    if (connectionAttributes != null) {
      connectionAttributes.remove(attributeKey);
    }
    resolvedConnectionAttributes.remove(attributeKey);
    resolvedConnectionAttributesForEmptyScope.remove(attributeKey);
    return (T) this;
  }

  /**
   * Builds a new raw map with each plain string wrapped in a StringParameter; a null argument
   * gives an empty map rather than null. Both resolved maps are then reset as in upsert.
   */
  @SuppressWarnings("unchecked")
  public T setConnectionAttributes(Map<String, String> attributes) {
    connectionAttributes =
        attributes == null
            ? new HashMap<>()
            : attributes.entrySet().stream()
                .collect(
                    Collectors.toMap(
                        attrEntry -> attrEntry.getKey(),
                        attrEntry -> new StringParameter(attrEntry.getValue())));
    resolvedConnectionAttributes = new HashMap<>();
    resolvedConnectionAttributesForEmptyScope = new HashMap<>();
    return (T) this;
  }

  /**
   * Creates and stores any of the three maps that is still null, so the helper never receives
   * null, then returns what resolveAttributesFromCacheUsingScope gives for the raw attributes,
   * both resolved maps and the scope. As a side effect, a node with no attributes now holds an
   * empty raw map.
   */
  public Map<String, String> getConnectionAttributes(ParameterScope parameterScope) {
    if (connectionAttributes == null) {
      connectionAttributes = new HashMap<>();
    }
    if (resolvedConnectionAttributes == null) {
      resolvedConnectionAttributes = new HashMap<>();
    }
    if (resolvedConnectionAttributesForEmptyScope == null) {
      resolvedConnectionAttributesForEmptyScope = new HashMap<>();
    }
    return ParameterizableConnectionAttributesHelpers.resolveAttributesFromCacheUsingScope(
        connectionAttributes,
        resolvedConnectionAttributes,
        resolvedConnectionAttributesForEmptyScope,
        parameterScope);
  }


  @SuppressWarnings("unchecked")
  public T setDebugModeRowLimit(Long debugModeRowLimit) {
    this.debugModeRowLimit = debugModeRowLimit;
    return (T) this;
  }

  public Long getDebugModeRowLimit() {
    return debugModeRowLimit;
  }

  public Boolean getRandomSampling() { return randomSampling; }

  @SuppressWarnings("unchecked")
  public T setRandomSampling( Boolean randomSampling) {
    this.randomSampling = randomSampling;
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T setUserRenamedFields(Map<String, String> userRenamedFields) {
    this.userRenamedFields = userRenamedFields;
    return (T) this;
  }

  /**
   * Stores the empty map it creates on finding null, so entries a caller adds to the returned map
   * persist on the node; getOriginalDataTypes works the same way.
   */
  public Map<String,String> getUserRenamedFields() {
    if (userRenamedFields == null) {
      userRenamedFields = new HashMap<>();
    }
    return userRenamedFields;
  }

  public String[] getSelectedFields() {
    return selectedFields;
  }

  @SuppressWarnings("unchecked")
  public T setSelectedFields(String[] fields) {
    selectedFields = fields;
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T setOriginalDataTypes(Map<String, String> originalDataTypes) {
    this.originalDataTypes = originalDataTypes;
    return (T) this;
  }

  public Map<String,String> getOriginalDataTypes() {
    if (originalDataTypes == null) {
      originalDataTypes = new HashMap<>();
    }
    return originalDataTypes;
  }

  public SamplingType getSamplingType() {
    return samplingType;
  }

  public void setSamplingType(SamplingType samplingType) {
    this.samplingType = samplingType;
  }

  public List<FieldParameter> getGroupByFields() {
    return groupByFields;
  }

  public void setGroupByFields(List<FieldParameter> groupByFields) {
    this.groupByFields = groupByFields;
  }

  /**
   * Requires Node.equals to pass, then compares the connection id, raw attributes, actions element
   * by element, filters, original data types, renamed and restricted fields, row limit, random
   * sampling, timestamp, sampling type and group-by fields. The fields list, selectedFields and
   * both resolved maps take no part, so nodes differing only there are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof InputNode)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    InputNode other = (InputNode) obj;
    if (!Objects.equals(this.connectionId, other.connectionId)) {
      return false;
    }
    if (!Objects.equals(this.connectionAttributes, other.connectionAttributes)) {
      return false;
    }
    if (!Arrays.equals(this.actions, other.actions)) {
      return false;
    }
    if (!Objects.equals(this.filters, other.filters)) {
        return false;
    }
    if (!Objects.equals(this.originalDataTypes, other.originalDataTypes)) {
      return false;
    }
    if (!Objects.equals(this.userRenamedFields, other.userRenamedFields)) {
      return false;
    }
    if (!Objects.equals(this.restrictedFields, other.restrictedFields)) {
      return false;
    }
    if (!Objects.equals(this.debugModeRowLimit, other.debugModeRowLimit)) {
      return false;
    }
    if (this.randomSampling != other.randomSampling) {
      return false;
    }
    if (!Objects.equals(this.updateTimestamp, other.updateTimestamp)) {
      return false;
    }
    if (this.samplingType != other.samplingType) {
      return false;
    }
    if (!Objects.equals(this.groupByFields, other.groupByFields)) {
      return false;
    }
    return true;
  }

  /**
   * Every field hashed here is also compared by equals, and Arrays.hashCode matches the
   * element-wise Arrays.equals on actions; userRenamedFields and restrictedFields are compared but
   * not hashed.
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), connectionAttributes, connectionId, filters, originalDataTypes,
        Arrays.hashCode(actions), debugModeRowLimit, randomSampling, updateTimestamp, samplingType, groupByFields);
  }
}

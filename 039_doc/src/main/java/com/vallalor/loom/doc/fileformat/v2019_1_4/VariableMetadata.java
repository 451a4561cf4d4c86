/*
 * Describes a variable's definition: its name, an optional display name, the allowed operands and
 * values, aliased value groups, data type, description, prompt text and a free-form string map.
 * Three primitive flags record whether it is required, can be used more than once and is editable
 * outside a prompt. NON_NULL drops null reference fields from the output, but the flags are always
 * written and default to false when absent on input. Every setter returns this, for example new
 * VariableMetadata().setName("n").setRequired(true).
 */
package com.vallalor.loom.doc.fileformat.v2019_1_4;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VariableMetadata {

  @JsonProperty("name")
  private String name;

  @JsonProperty("displayName")
  @Nullable private String displayName;

  @JsonProperty("potentialOperands")
  private List<String> potentialOperands;

  @JsonProperty("potentialValues")
  private List<String> potentialValues;

  /**
   * A list of string lists that is also marked Nullable. The code puts no rule on the length of
   * the inner lists or on how they relate to potentialValues.
   */
  @JsonProperty("aliasedPotentialValues")
  @Nullable private List<List<String>> aliasedPotentialValues;

  /**
   * A primitive, so it can never be null or omitted from output. A document without this key reads
   * as false.
   */
  @JsonProperty("required")
  private boolean required;

  @JsonProperty("multiInstantiable")
  private boolean multiInstantiable;

  @JsonProperty("dataType")
  private String dataType;

  @JsonProperty("description")
  private String description;

  @JsonProperty("editableOutsidePrompt")
  private boolean editableOutsidePrompt;

  @JsonProperty("promptText")
  private String promptText;

  /**
   * The annotation renames the whole property, so JSON uses the key attributes while Java code
   * uses getVariableAttributes and setVariableAttributes.
   */
  @JsonProperty("attributes")
  private Map<String, String> variableAttributes;

  public String getName() {
    return name;
  }

  public VariableMetadata setName(String name) {
    this.name = name;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * Passing null clears the display name, and the key then disappears from serialized output.
   */
  public VariableMetadata setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public List<String> getPotentialOperands() {
    return potentialOperands;
  }

  /**
   * Stores the caller's list reference itself, so later changes the caller makes to that list show
   * through getPotentialOperands.
   */
  public VariableMetadata setPotentialOperands(List<String> potentialOperands) {
    this.potentialOperands = potentialOperands;
    return this;
  }

  public List<String> getPotentialValues() {
    return potentialValues;
  }

  public VariableMetadata setPotentialValues(List<String> potentialValues) {
    this.potentialValues = potentialValues;
    return this;
  }

  public List<List<String>> getAliasedPotentialValues() {
    return aliasedPotentialValues;
  }

  public VariableMetadata setAliasedPotentialValues(List<List<String>> aliasedPotentialValues) {
    this.aliasedPotentialValues = aliasedPotentialValues;
    return this;
  }

  /**
   * The boolean getters use a get prefix rather than is; Jackson still derives the property name
   * required, which matches the field annotation.
   */
  public boolean getRequired() {
    return required;
  }

  public VariableMetadata setRequired(boolean required) {
    this.required = required;
    return this;
  }

  public boolean getMultiInstantiable() {
    return multiInstantiable;
  }

  public VariableMetadata setMultiInstantiable(boolean multiInstantiable) {
    this.multiInstantiable = multiInstantiable;
    return this;
  }

  public String getDataType() {
    return dataType;
  }

  public VariableMetadata setDataType(String dataType) {
    this.dataType = dataType;
    return this;
  }

  public String getDescription() {
    return description;
  }

  public VariableMetadata setDescription(String description) {
    this.description = description;
    return this;
  }

  public boolean getEditableOutsidePrompt() {
    return editableOutsidePrompt;
  }

  public VariableMetadata setEditableOutsidePrompt(boolean editableOutsidePrompt) {
    this.editableOutsidePrompt = editableOutsidePrompt;
    return this;
  }

  public String getPromptText() {
    return promptText;
  }

  public VariableMetadata setPromptText(String promptText) {
    this.promptText = promptText;
    return this;
  }

  public Map<String, String> getVariableAttributes() {
    return variableAttributes;
  }

  public VariableMetadata setVariableAttributes(Map<String, String> variableAttributes) {
    this.variableAttributes = variableAttributes;
    return this;
  }

  /**
   * Compares the three booleans first, then each reference field through Objects.equals, so lists
   * and the map compare element by element and null equals only null. For example, potentialValues
   * ["x","y"] and ["y","x"] are not equal because list equality depends on order.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    VariableMetadata that = (VariableMetadata) o;
    return required == that.required
        && multiInstantiable == that.multiInstantiable
        && editableOutsidePrompt == that.editableOutsidePrompt
        && Objects.equals(name, that.name)
        && Objects.equals(displayName, that.displayName)
        && Objects.equals(potentialOperands, that.potentialOperands)
        && Objects.equals(potentialValues, that.potentialValues)
        && Objects.equals(aliasedPotentialValues, that.aliasedPotentialValues)
        && Objects.equals(dataType, that.dataType)
        && Objects.equals(description, that.description)
        && Objects.equals(promptText, that.promptText)
        && Objects.equals(variableAttributes, that.variableAttributes);
  }

  @Override
  public int hashCode() {
    // Objects.hash puts the listed values into an array and combines their hash codes, boxing the
    // three booleans on the way.
    return Objects.hash(
        name,
        displayName,
        potentialOperands,
        potentialValues,
        required,
        multiInstantiable,
        dataType,
        description,
        editableOutsidePrompt,
        promptText,
        variableAttributes);
  }

  @Override
  public String toString() {
    return "VariableMetadata{"
        + "name='"
        + name
        + "'displayName='"
        + displayName
        + '\''
        + ", potentialOperands="
        + potentialOperands
        + ", potentialValues="
        + potentialValues
        + ", required="
        + required
        + ", multiInstantiable="
        + multiInstantiable
        + ", dataType='"
        + dataType
        + '\''
        + ", description='"
        + description
        + '\''
        + ", editableOutsidePrompt="
        + editableOutsidePrompt
        + ", promptText='"
        + promptText
        + '\''
        + ", variableAttributes="
        + variableAttributes
        + '}';
  }
}

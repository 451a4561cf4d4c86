/*
 * Holds the current setting of a variable: an operand, a first and second string value each with
 * its own null flag, a range flag and a prompt flag. The flags are primitive booleans, so they are
 * always serialized and read as false when absent. NON_NULL drops the string fields from output
 * when they are null. Setters return this for chaining.
 */
package com.vallalor.loom.doc.fileformat.v2019_1_4;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VariableState {

  @JsonProperty("operand")
  private String operand;

  /**
   * No method here ties this flag to whether secondValue is set; each field is assigned on its
   * own.
   */
  @JsonProperty("isRange")
  private boolean isRange;

  @JsonProperty("firstValue")
  private String firstValue;

  /**
   * Kept separately from firstValue. Because NON_NULL omits a null firstValue from JSON while this
   * flag is still written, the output can still record that the value was null.
   */
  @JsonProperty("isFirstValueNull")
  private boolean isFirstValueNull;

  @JsonProperty("secondValue")
  private String secondValue;

  @JsonProperty("isSecondValueNull")
  private boolean isSecondValueNull;

  @JsonProperty("prompt")
  private boolean prompt;

  public String getOperand() {
    return operand;
  }

  public VariableState setOperand(String operand) {
    this.operand = operand;
    return this;
  }

  public boolean getIsRange() {
    return isRange;
  }

  /**
   * The parameter is named range, so the assignment reaches the field without this.
   */
  public VariableState setIsRange(boolean range) {
    isRange = range;
    return this;
  }

  public String getFirstValue() {
    return firstValue;
  }

  public VariableState setFirstValue(String firstValue) {
    this.firstValue = firstValue;
    return this;
  }

  public String getSecondValue() {
    return secondValue;
  }

  public VariableState setSecondValue(String secondValue) {
    this.secondValue = secondValue;
    return this;
  }

  public boolean getIsFirstValueNull() {
    return isFirstValueNull;
  }

  public VariableState setIsFirstValueNull(boolean isFirstValueNull) {
    this.isFirstValueNull = isFirstValueNull;
    return this;
  }

  public boolean getIsSecondValueNull() {
    return isSecondValueNull;
  }

  public VariableState setIsSecondValueNull(boolean isSecondValueNull) {
    this.isSecondValueNull = isSecondValueNull;
    return this;
  }

  public boolean getPrompt() {
    return prompt;
  }

  public VariableState setPrompt(boolean prompt) {
    this.prompt = prompt;
    return this;
  }

  /**
   * States are equal only when the class matches and all seven fields agree. For example, two
   * states with operand "=" and firstValue "a" differ if only one has prompt set to true.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    VariableState that = (VariableState) o;
    return isRange == that.isRange
        && isFirstValueNull == that.isFirstValueNull
        && isSecondValueNull == that.isSecondValueNull
        && prompt == that.prompt
        && Objects.equals(operand, that.operand)
        && Objects.equals(firstValue, that.firstValue)
        && Objects.equals(secondValue, that.secondValue);
  }

  /**
   * Hashes the same seven fields that equals compares, so equal states hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(
        operand, isRange, firstValue, isFirstValueNull, secondValue, isSecondValueNull, prompt);
  }

  @Override
  public String toString() {
    return "VariableState{"
        + "operand='"
        + operand
        + '\''
        + ", isRange="
        + isRange
        + ", firstValue='"
        + firstValue
        + '\''
        + ", isFirstValueNull="
        + isFirstValueNull
        + ", secondValue='"
        + secondValue
        + '\''
        + ", isSecondValueNull="
        + isSecondValueNull
        + ", prompt="
        + prompt
        + '}';
  }
}

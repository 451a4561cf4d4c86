/*
 * Bundles a variable's uuid with its VariableMetadata and VariableState. Each field maps to a JSON
 * key, and NON_NULL leaves null fields out of the output. The setters return this, so a
 * VariableInfo can be built in one chained expression.
 */
package com.vallalor.loom.doc.fileformat.v2019_1_4;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VariableInfo {

  @JsonProperty("uuid")
  private String uuid;

  @JsonProperty("metadata")
  private VariableMetadata metadata;

  @JsonProperty("currentState")
  private VariableState currentState;

  public String getUuid() {
    return uuid;
  }

  public VariableInfo setUuid(String uuid) {
    this.uuid = uuid;
    return this;
  }

  public VariableMetadata getMetadata() {
    return metadata;
  }

  public VariableInfo setMetadata(VariableMetadata metadata) {
    this.metadata = metadata;
    return this;
  }

  public VariableState getCurrentState() {
    return currentState;
  }

  public VariableInfo setCurrentState(VariableState currentState) {
    this.currentState = currentState;
    return this;
  }

  /**
   * Two instances are equal only when they have the same class and their uuid, metadata and
   * currentState all match through Objects.equals, where two nulls count as equal. Metadata and
   * state are compared by their own field-by-field equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    VariableInfo that = (VariableInfo) o;
    return Objects.equals(uuid, that.uuid)
        && Objects.equals(metadata, that.metadata)
        && Objects.equals(currentState, that.currentState);
  }

  /**
   * Hashes the same three fields that equals compares, so equal instances produce equal hash
   * codes, as hash-based collections require.
   */
  @Override
  public int hashCode() {
    return Objects.hash(uuid, metadata, currentState);
  }

  @Override
  public String toString() {
    return "VariableInfo{"
        + "uuid='"
        + uuid
        + '\''
        + ", metadata="
        + metadata
        + ", currentState="
        + currentState
        + '}';
  }
}

/*
 * Names the single connection whose database runs a node's work. Two strategies are equal exactly
 * when their connection ids are equal, null included, and the hash comes from the same id, so
 * equality and hashing agree.
 */
package com.vallalor.loom.doc.fileformat.v2025_3_0;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The node runs in the database of the connection with the given id.
 */
public class SelectedConnectionFederationStrategy extends FederationStrategy {
  @JsonProperty("connectionId")
  public final String connectionId;

  @JsonCreator
  public SelectedConnectionFederationStrategy(@JsonProperty("connectionId") String connectionId) {
    this.connectionId = connectionId;
  }

  @Override
  public boolean equals(Object o) {
    // Objects.equals makes two strategies whose ids are both null equal.
    return o instanceof SelectedConnectionFederationStrategy
        && Objects.equals(connectionId, ((SelectedConnectionFederationStrategy) o).connectionId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(connectionId);
  }
}

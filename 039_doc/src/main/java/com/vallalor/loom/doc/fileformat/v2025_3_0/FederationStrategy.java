package com.vallalor.loom.doc.fileformat.v2025_3_0;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vallalor.loom.doc.fileformat.NodeProperty;

/**
 * Node property telling where the work of a node runs when in-database processing is on: chosen
 * automatically, or in the database of one selected connection. Stored under
 * {@link #NODE_PROPERTY_KEY} among a node's properties.
 */
public abstract class FederationStrategy extends NodeProperty {
  public static final String NODE_PROPERTY_KEY = "federationStrategy";

  /**
   * A strategy set later on a node replaces the earlier one.
   */
  @Override
  public NodeProperty merge(NodeProperty property) {
    return property instanceof FederationStrategy ? property : this;
  }

  @Override
  @JsonIgnore
  public boolean isEmpty() {
    return false;
  }
}

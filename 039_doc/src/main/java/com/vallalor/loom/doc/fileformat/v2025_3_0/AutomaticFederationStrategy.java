package com.vallalor.loom.doc.fileformat.v2025_3_0;

/**
 * The engine chooses where the node runs.
 */
public class AutomaticFederationStrategy extends FederationStrategy {
  @Override
  public boolean equals(Object o) {
    return o instanceof AutomaticFederationStrategy;
  }

  @Override
  public int hashCode() {
    return AutomaticFederationStrategy.class.hashCode();
  }
}

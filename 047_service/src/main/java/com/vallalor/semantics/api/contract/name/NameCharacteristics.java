/*
 * Wraps a TextPattern that describes names; the no-argument constructor leaves it null.
 */
package com.vallalor.semantics.api.contract.name;

public class NameCharacteristics {
  public TextPattern pattern;

  public NameCharacteristics() {
  }

  public NameCharacteristics(TextPattern pattern) {
    this.pattern = pattern;
  }
}

/*
 * Wraps a TextPattern for values, the same type NameCharacteristics uses for names.
 */
package com.vallalor.semantics.api.contract.value;

import com.vallalor.semantics.api.contract.name.TextPattern;

public class ValuesCharacteristics {
  public TextPattern pattern;

  public ValuesCharacteristics() {
  }

  public ValuesCharacteristics(TextPattern pattern) {
    this.pattern = pattern;
  }
}

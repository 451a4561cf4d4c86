/*
 * Holds regular expressions as plain strings, stored as given and not compiled here.
 */
package com.vallalor.semantics.api.contract.name;

import java.util.List;

public class TextPattern {
  public List<String> regexps;

  public TextPattern() {
  }

  public TextPattern(List<String> regexps) {
    this.regexps = regexps;
  }
}

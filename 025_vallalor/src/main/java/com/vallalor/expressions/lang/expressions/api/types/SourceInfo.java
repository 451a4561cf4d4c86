/*
 * Supplies a text description of where a type restriction came from.
 */
package com.vallalor.expressions.lang.expressions.api.types;

public interface SourceInfo {
  String getDescription();
}

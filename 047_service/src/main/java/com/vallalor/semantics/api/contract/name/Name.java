/*
 * One name of a concept in a locale, with a double weight and a flag that marks the primary name.
 */
package com.vallalor.semantics.api.contract.name;

public class Name {
  public String locale;
  public String name;
  public double weight;
  public boolean isPrimary;

  public Name() {
  }

  public Name(String locale, String name, double weight, boolean isPrimary) {
    this.locale = locale;
    this.name = name;
    this.weight = weight;
    this.isPrimary = isPrimary;
  }
}

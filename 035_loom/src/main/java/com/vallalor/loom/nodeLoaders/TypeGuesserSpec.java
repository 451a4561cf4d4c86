/*
 * Pairs a type name and rank with a parse function; a string matches when the function returns
 * non-null, and any exception it throws counts as no match.
 */
package com.vallalor.loom.nodeLoaders;

import java.util.function.Function;

public class TypeGuesserSpec {
  public final int order;
  public final String type;
  public final Function<String, Object> typeGuesserFun;

  public TypeGuesserSpec(int order, String type, Function<String, Object> typeGuesserFun) {
    this.order = order;
    this.type = type;
    this.typeGuesserFun = typeGuesserFun;
  }

  public boolean isType(String str) {
    try {
      return typeGuesserFun.apply(str) != null;
    } catch (Exception e) {
      return false;
    }
  }
}

/*
 * Holds a fixed set of five reserved field names and answers, by exact case-sensitive match,
 * whether a given name is one of them.
 */
package com.vallalor.loom.nodeLoaders;

import com.google.common.collect.ImmutableSet;

public class RestrictedFieldNames {

  public static final ImmutableSet<String> restrictedFieldNames =
      new ImmutableSet.Builder<String>().add("ctid").add("cmin").add("cmax").add("xmin").add("xmax").build();

  public static Boolean isRestrictedFieldName(String fieldName) {
    return restrictedFieldNames.contains(fieldName);
  }
}

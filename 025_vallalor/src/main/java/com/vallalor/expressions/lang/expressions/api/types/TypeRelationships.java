/*
 * Lists the three outcomes that TypeRestrictions.relationTo reports when comparing two sets of
 * allowed types.
 */
package com.vallalor.expressions.lang.expressions.api.types;

public enum TypeRelationships {
  Disjoint,
  Intersecting,
  Same

}

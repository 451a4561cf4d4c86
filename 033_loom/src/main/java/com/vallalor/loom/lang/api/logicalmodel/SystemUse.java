/*
 * Purposes a SystemField can serve; isHighwaterMarkField checks for highwatermark.
 */
package com.vallalor.loom.lang.api.logicalmodel;

public enum SystemUse {
  highwatermark,
  tempOperation,
  prevField,
  beforeRemapField,
  joinCondition,
}

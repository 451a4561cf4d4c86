/*
 * Lists twelve data type names; ordinal() follows declaration order, so inserting a constant
 * shifts later ordinals.
 */
package com.vallalor.minerva.utils;

public enum DataType {
  Integer,
  Real,
  String,
  DateTime,
  Boolean,
  Date,
  Tuple,
  Spatial,
  Unknown,
  Binary,
  Time,
  Table
}

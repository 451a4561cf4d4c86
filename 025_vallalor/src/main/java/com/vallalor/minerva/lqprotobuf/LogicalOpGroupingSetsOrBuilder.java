/*
 * Declares the read methods shared by a grouping-sets message and its builder. These cover an
 * input operator reference, a distinct flag and a repeated int list of grouping sets. There are
 * also two int-to-int maps, one for group-by fields and one for measures. Each map sits alongside
 * a separate list of FieldValue entries, and each map comes with count, contains, by-key and
 * map-view methods.
 */
package com.vallalor.minerva.lqprotobuf;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface LogicalOpGroupingSetsOrBuilder extends
    // @@protoc_insertion_point(interface_extends:minerva.LogicalOpGroupingSets)
    MessageOrBuilder {

  int getInputOp();

  int getGroupBysFieldToExpCount();

  boolean containsGroupBysFieldToExp(
      int key);
  /**
   * Use {@link #getGroupBysFieldToExpMap()} instead.
   */
  @Deprecated
  Map<Integer, Integer>
  getGroupBysFieldToExp();

  Map<Integer, Integer>
  getGroupBysFieldToExpMap();

  /**
   * Looks up a single key in the group-by map and returns defaultValue when that key is missing.
   */
  int getGroupBysFieldToExpOrDefault(
      int key,
      int defaultValue);

  int getGroupBysFieldToExpOrThrow(
      int key);

  /**
   * The FieldValue list is separate from the map with a similar name. The OrBuilder variants let
   * callers read an element without building it.
   */
  List<FieldValue>
  getGroupBysFieldToExpFList();

  FieldValue getGroupBysFieldToExpF(int index);

  int getGroupBysFieldToExpFCount();

  List<? extends FieldValueOrBuilder>
  getGroupBysFieldToExpFOrBuilderList();

  FieldValueOrBuilder getGroupBysFieldToExpFOrBuilder(
      int index);

  int getMeasuresFieldToExpCount();

  boolean containsMeasuresFieldToExp(
      int key);
  /**
   * Use {@link #getMeasuresFieldToExpMap()} instead.
   */
  @Deprecated
  Map<Integer, Integer>
  getMeasuresFieldToExp();

  Map<Integer, Integer>
  getMeasuresFieldToExpMap();

  int getMeasuresFieldToExpOrDefault(
      int key,
      int defaultValue);

  int getMeasuresFieldToExpOrThrow(
      int key);

  List<FieldValue>
  getMeasuresFieldToExpFList();

  FieldValue getMeasuresFieldToExpF(int index);

  int getMeasuresFieldToExpFCount();

  List<? extends FieldValueOrBuilder>
  getMeasuresFieldToExpFOrBuilderList();

  FieldValueOrBuilder getMeasuresFieldToExpFOrBuilder(
      int index);

  boolean getDistinct();

  List<Integer> getGroupingSetsList();

  int getGroupingSetsCount();

  /**
   * Valid indices run from 0 to getGroupingSetsCount() minus one.
   */
  int getGroupingSets(int index);
}

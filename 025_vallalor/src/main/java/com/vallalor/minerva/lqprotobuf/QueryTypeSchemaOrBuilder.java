/*
 * Read accessors for a message with two fields: schemaFieldDomain, a map from int keys to int
 * values, and schemaFieldDomainF, a list of FieldValue messages.
 */
package com.vallalor.minerva.lqprotobuf;

public interface QueryTypeSchemaOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  int getSchemaFieldDomainCount();
  boolean containsSchemaFieldDomain(
      int key);
  /**
   * Use {@link #getSchemaFieldDomainMap()} instead.
   */
  @java.lang.Deprecated
  java.util.Map<java.lang.Integer, java.lang.Integer>
  getSchemaFieldDomain();
  java.util.Map<java.lang.Integer, java.lang.Integer>
  getSchemaFieldDomainMap();

  int getSchemaFieldDomainOrDefault(
      int key,
      int defaultValue);

  /**
   * Unlike getSchemaFieldDomainOrDefault, this throws when the key is absent.
   */
  int getSchemaFieldDomainOrThrow(
      int key);

  java.util.List<FieldValue>
      getSchemaFieldDomainFList();
  FieldValue getSchemaFieldDomainF(int index);
  int getSchemaFieldDomainFCount();
  java.util.List<? extends FieldValueOrBuilder>
      getSchemaFieldDomainFOrBuilderList();
  FieldValueOrBuilder getSchemaFieldDomainFOrBuilder(
      int index);
}

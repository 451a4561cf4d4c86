/*
 * Common base type for the column rename operations, with no members of its own, whose annotations
 * let Jackson pick the concrete class from a name stored in the JSON.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The subtype name is written to and read from a "type" property, so {"type":
 * "addColumnSuffixOperation", "columnNameSuffix": "_x"} is read as an AddColumnSuffixOperation.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
  // A type value missing from this list maps to no subclass here, so a new operation needs both a
  // subclass and an entry.
  @JsonSubTypes.Type(value = AddColumnPrefixOperation.class, name = "addColumnPrefixOperation"),
  @JsonSubTypes.Type(value = AddColumnSuffixOperation.class, name = "addColumnSuffixOperation"),
  @JsonSubTypes.Type(
      value = ReplaceColumnPrefixOperation.class,
      name = "replaceColumnPrefixOperation"),
  @JsonSubTypes.Type(
      value = ReplaceColumnSuffixOperation.class,
      name = "replaceColumnSuffixOperation"),
  @JsonSubTypes.Type(
      value = ReplaceColumnAllSubStringOperation.class,
      name = "replaceColumnAllSubStringOperation"),
})
// Abstract class(base) for all the supported objects to be used for bulk renaming of columns
public abstract class BulkRenameColumnsOperation {}

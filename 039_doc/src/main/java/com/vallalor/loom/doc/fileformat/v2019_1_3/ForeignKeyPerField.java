/*
 * Node property keyed by output field name, each field mapping to the list of keys it refers to.
 * Rename and remove edit only the map's keys and return this, while merge builds a new property
 * from both maps. Jackson reads and writes the map as foreignKeyPerFieldInfo, and isEmpty is kept
 * out of the JSON.
 */
package com.vallalor.loom.doc.fileformat.v2019_1_3;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.NodeProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Node property mapping each field of a node's output that is a foreign key to the keys
 * ("table.field") it refers to.
 */
public class ForeignKeyPerField extends NodeProperty {
  @JsonProperty("foreignKeyPerFieldInfo")
  private Map<String, List<String>> foreignKeyPerFieldInfo = new HashMap<>();

  public Map<String, List<String>> getForeignKeyPerFieldInfo() {
    return foreignKeyPerFieldInfo;
  }

  public ForeignKeyPerField setForeignKeyPerFieldInfo(Map<String, List<String>> foreignKeyPerFieldInfo) {
    this.foreignKeyPerFieldInfo = foreignKeyPerFieldInfo;
    return this;
  }

  /**
   * Rebuilds the map in the old iteration order with the one key renamed. For example, {a:[t.x],
   * b:[t.y]} with a renamed to c gives {c:[t.x], b:[t.y]}. If newFieldName already names another
   * field, whichever of the two comes later in iteration overwrites the other.
   */
  public ForeignKeyPerField renameFieldName(String fieldName, String newFieldName) {
    Map<String, List<String>> renamed = new LinkedHashMap<>();
    foreignKeyPerFieldInfo.forEach((name, keys) -> renamed.put(name.equals(fieldName) ? newFieldName : name, keys));
    foreignKeyPerFieldInfo = renamed;
    return this;
  }

  public ForeignKeyPerField removeFieldName(String removedFieldName) {
    return removeFieldNames(List.of(removedFieldName));
  }

  public ForeignKeyPerField removeFieldNames(Collection<String> removedFieldNames) {
    foreignKeyPerFieldInfo.keySet().removeAll(removedFieldNames);
    return this;
  }

  @Override
  public NodeProperty merge(NodeProperty property) {
    if (!(property instanceof ForeignKeyPerField)) {
      return this;
    }
    // When both properties have the same field, the other property's keys replace these instead of
    // being combined. Neither input is changed.
    Map<String, List<String>> merged = new HashMap<>(foreignKeyPerFieldInfo);
    merged.putAll(((ForeignKeyPerField) property).foreignKeyPerFieldInfo);
    return new ForeignKeyPerField().setForeignKeyPerFieldInfo(merged);
  }

  @Override
  @JsonIgnore
  public boolean isEmpty() {
    return foreignKeyPerFieldInfo == null || foreignKeyPerFieldInfo.isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return Objects.equals(foreignKeyPerFieldInfo, ((ForeignKeyPerField) o).foreignKeyPerFieldInfo);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(foreignKeyPerFieldInfo);
  }
}

package com.vallalor.loom.doc.fileformat.v2019_1_3;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.NodeProperty;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Node property naming the fields that form the unique key of a node's output. An empty key
 * means the node's output has none.
 */
public class PrimaryKey extends NodeProperty {
  @JsonProperty("fieldNames")
  private List<String> fieldNames = new LinkedList<>();

  public List<String> getFieldNames() {
    return fieldNames;
  }

  public PrimaryKey setFieldNames(List<String> fieldNames) {
    this.fieldNames = fieldNames;
    return this;
  }

  /**
   * Replaces the field name in the key, keeping its position.
   */
  public PrimaryKey renameFieldName(String fieldName, String newFieldName) {
    fieldNames = fieldNames.stream().map(name -> name.equals(fieldName) ? newFieldName : name)
                           .collect(Collectors.toCollection(LinkedList::new));
    return this;
  }

  public PrimaryKey removeFieldName(String removedFieldName) {
    return removeFieldNames(List.of(removedFieldName));
  }

  /**
   * A key loses its meaning once one of its fields is gone, so removing any key field empties it.
   */
  public PrimaryKey removeFieldNames(Collection<String> removedFieldNames) {
    if (fieldNames.stream().anyMatch(removedFieldNames::contains)) {
      fieldNames = new LinkedList<>();
    }
    return this;
  }

  /**
   * The key set later on a node replaces the earlier one.
   */
  @Override
  public NodeProperty merge(NodeProperty property) {
    return property instanceof PrimaryKey ? property : this;
  }

  @Override
  @JsonIgnore
  public boolean isEmpty() {
    return fieldNames == null || fieldNames.isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return Objects.equals(fieldNames, ((PrimaryKey) o).fieldNames);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(fieldNames);
  }
}

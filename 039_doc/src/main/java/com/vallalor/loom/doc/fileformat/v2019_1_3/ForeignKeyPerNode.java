/*
 * Node property holding a list of foreign keys, each key a list of field names. Rename rewrites
 * names inside every key, remove drops whole keys, and merge appends the other property's keys
 * that are not already present into a new property. Rename and remove replace the list with a new
 * LinkedList and return this.
 */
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
 * Node property listing the foreign keys of a node's output, each as the list of fields that
 * together form it.
 */
public class ForeignKeyPerNode extends NodeProperty {
  @JsonProperty("foreignKeyPerNodeInfo")
  private List<List<String>> foreignKeyPerNodeInfo = new LinkedList<>();

  public List<List<String>> getForeignKeyPerNodeInfo() {
    return foreignKeyPerNodeInfo;
  }

  public ForeignKeyPerNode setForeignKeyPerNodeInfo(List<List<String>> foreignKeyPerNodeInfo) {
    this.foreignKeyPerNodeInfo = foreignKeyPerNodeInfo;
    return this;
  }

  public ForeignKeyPerNode renameFieldName(String fieldName, String newFieldName) {
    // Renaming a to c turns [[a,b],[d]] into [[c,b],[d]], keeping the order of the keys and of the
    // fields within each key.
    foreignKeyPerNodeInfo = foreignKeyPerNodeInfo.stream()
        .map(key -> key.stream().map(name -> name.equals(fieldName) ? newFieldName : name)
                       .collect(Collectors.<String, List<String>>toCollection(LinkedList::new)))
        .collect(Collectors.toCollection(LinkedList::new));
    return this;
  }

  public ForeignKeyPerNode removeFieldName(String removedFieldName) {
    return removeFieldNames(List.of(removedFieldName));
  }

  /**
   * Drops every foreign key that uses one of the removed fields.
   */
  public ForeignKeyPerNode removeFieldNames(Collection<String> removedFieldNames) {
    // With field a removed, [[a,b],[d]] becomes [[d]]. The other fields of a dropped key are not
    // kept.
    foreignKeyPerNodeInfo = foreignKeyPerNodeInfo.stream()
        .filter(key -> key.stream().noneMatch(removedFieldNames::contains))
        .collect(Collectors.toCollection(LinkedList::new));
    return this;
  }

  @Override
  public NodeProperty merge(NodeProperty property) {
    if (!(property instanceof ForeignKeyPerNode)) {
      return this;
    }
    // This property's keys come first. The duplicate check uses list equality, so [a,b] and [b,a]
    // are kept as two keys, and duplicates already present in this property stay duplicated.
    List<List<String>> merged = new LinkedList<>(foreignKeyPerNodeInfo);
    ((ForeignKeyPerNode) property).foreignKeyPerNodeInfo.stream().filter(key -> !merged.contains(key)).forEach(merged::add);
    return new ForeignKeyPerNode().setForeignKeyPerNodeInfo(merged);
  }

  @Override
  @JsonIgnore
  public boolean isEmpty() {
    return foreignKeyPerNodeInfo == null || foreignKeyPerNodeInfo.isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return Objects.equals(foreignKeyPerNodeInfo, ((ForeignKeyPerNode) o).foreignKeyPerNodeInfo);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(foreignKeyPerNodeInfo);
  }
}

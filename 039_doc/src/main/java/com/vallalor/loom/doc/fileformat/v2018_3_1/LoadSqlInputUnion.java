/*
 * Extends the base load-SQL input union with a relation value, read from and written to JSON under
 * the "relation" key. The copy constructor and equals carry it alongside the superclass state.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v1.Relation;

import java.util.Objects;

public class LoadSqlInputUnion extends com.vallalor.loom.doc.fileformat.v1.LoadSqlInputUnion {
  @JsonProperty("relation")
  private Relation relation;

  public LoadSqlInputUnion() {
    super();
  }

  public LoadSqlInputUnion(LoadSqlInputUnion other) {
    super(other);
    // Copies the Relation reference, so the copy and the source share one Relation object.
    this.relation = other.relation;
  }

  public Relation getRelation() {
    return relation;
  }

  public LoadSqlInputUnion setRelation(Relation relation) {
    this.relation = relation;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // instanceof rejects null and also accepts subclasses, such as the analysis variant.
    if (!(obj instanceof LoadSqlInputUnion)) {
      return false;
    }

    if (!super.equals(obj)) {
      return false;
    }

    LoadSqlInputUnion other = (LoadSqlInputUnion) obj;
    return Objects.equals(relation, other.relation);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode());
  }
}

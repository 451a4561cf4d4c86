/*
 * Holds the matched-file list, excluded-file list and relation that a Load Stat Input Union node
 * adds to the inherited LoadFileInputUnion attributes, each bound to a JSON key of the same name.
 * Setters return this so calls can be chained, and the two copy constructors choose how much to
 * carry over from another node.
 */
package com.vallalor.loom.doc.fileformat.v2019_4_2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.Relation;

import java.util.List;
import java.util.Objects;

/**
 * Attributes for a Load Stat Input Union transform node.
 */
public class LoadStatInputUnion extends LoadFileInputUnion<LoadStatInputUnion> {
  @JsonProperty("matchedFiles")
  private List<String> matchedFiles;
  @JsonProperty("excludedFiles")
  private List<String> excludedFiles;
  @JsonProperty("relation")
  private Relation relation;


  public LoadStatInputUnion() {
  }

  /**
   * Copies the inherited state through super, then takes the same list and relation references, so
   * the copy and the source share those lists.
   */
  public LoadStatInputUnion(final LoadStatInputUnion other) {
    super(other);
    this.matchedFiles = other.matchedFiles;
    this.excludedFiles = other.excludedFiles;
    this.relation = other.relation;
  }

  /**
   * Takes only what LoadFileInputUnion holds, so matchedFiles, excludedFiles and relation stay
   * null.
   */
  public LoadStatInputUnion(final LoadFileInputUnion other) {
    super(other);
  }

  public List<String> getMatchedFiles() {
    return matchedFiles;
  }

  public LoadStatInputUnion setMatchedFiles(final List<String> matchedFiles) {
    this.matchedFiles = matchedFiles;
    return this;
  }

  public List<String> getExcludedFiles() {
    return excludedFiles;
  }

  public LoadStatInputUnion setExcludedFiles(final List<String> excludedFiles) {
    this.excludedFiles = excludedFiles;
    return this;
  }

  public Relation getRelation() {
    return relation;
  }

  public LoadStatInputUnion setRelation(final Relation relation) {
    this.relation = relation;
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // The instanceof test lets a LoadStatInputUnionAnalysis be compared as this type, and
    // super.equals handles the inherited fields.
    if (!(obj instanceof LoadStatInputUnion)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    final LoadStatInputUnion other = (LoadStatInputUnion)obj;
    return listEqualsNoOrder(this.excludedFiles, other.excludedFiles) &&
        listEqualsNoOrder(this.matchedFiles, other.matchedFiles) &&
        Objects.equals(this.relation, other.relation);
  }

  /**
   * equals checks relation but the hash leaves it out, so objects that differ only in relation
   * share a hash code.
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), hashNoOrder(this.matchedFiles),
        hashNoOrder(this.excludedFiles));
  }
}

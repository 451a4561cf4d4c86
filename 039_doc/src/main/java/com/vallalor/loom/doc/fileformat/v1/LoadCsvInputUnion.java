/*
 * Describes a load node that reads many delimited files as one input. On top of
 * LoadFileInputUnion's state it holds lists of excluded and matched files and the separator,
 * locale, character set and text-qualifier parameters. Equality treats the file lists through
 * listEqualsNoOrder and the parameters through null-safe Objects.equals. hashCode pairs each list
 * with hashNoOrder, so equal objects keep equal hashes.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;
import java.util.Objects;

public class LoadCsvInputUnion extends LoadFileInputUnion<LoadCsvInputUnion> {
  @JsonProperty("excludedFiles")
  private List<String> excludedFiles;

  @JsonProperty("matchedFiles")
  private List<String> matchedFiles;

  @JsonProperty("separator")
  private CharParameter separator;

  @JsonProperty("locale")
  private StringParameter locale;

  @JsonProperty("charSet")
  private StringParameter charSet;

  @JsonProperty("textQualifier")
  private StringParameter textQualifier;

  /**
   * Leaves all fields null so Jackson can fill them.
   */
  public LoadCsvInputUnion() {
  }

  /**
   * Shares the list and parameter objects with the source instead of copying them. Changing one
   * node's list is seen by the other.
   */
  public LoadCsvInputUnion(LoadCsvInputUnion other) {
    super(other);
    this.matchedFiles = other.matchedFiles;
    this.excludedFiles = other.excludedFiles;
    this.separator = other.separator;
    this.locale = other.locale;
    this.charSet = other.charSet;
    this.textQualifier = other.textQualifier;
  }

  /**
   * Copies only the LoadFileInputUnion part. The file lists and CSV parameters stay null until
   * set.
   */
  public LoadCsvInputUnion(LoadFileInputUnion other) {
    super(other);
  }

  public List<String> getExcludedFiles() {
    return excludedFiles;
  }

  public LoadCsvInputUnion setExcludedFiles(List<String> excludedFiles) {
    this.excludedFiles = excludedFiles;
    return this;
  }

  public List<String> getMatchedFiles() {
    return matchedFiles;
  }

  public LoadCsvInputUnion setMatchedFiles(List<String> matchedFiles) {
    this.matchedFiles = matchedFiles;
    return this;
  }

  public CharParameter getSeparator() {
    return separator;
  }

  public LoadCsvInputUnion setSeparator(CharParameter separator) {
    this.separator = separator;
    return this;
  }

  public StringParameter getLocale() {
    return locale;
  }

  public LoadCsvInputUnion setLocale(StringParameter locale) {
    this.locale = locale;
    return this;
  }

  public StringParameter getCharSet() {
    return charSet;
  }

  public LoadCsvInputUnion setCharSet(StringParameter charSet) {
    this.charSet = charSet;
    return this;
  }

  public StringParameter getTextQualifier() {
    return textQualifier;
  }

  public LoadCsvInputUnion setTextQualifier(StringParameter textQualifier) {
    this.textQualifier = textQualifier;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LoadCsvInputUnion)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }

    LoadCsvInputUnion other = (LoadCsvInputUnion) obj;
    // Objects.equals makes the parameter checks null-safe. For example, two nodes both lacking a
    // locale still match on that parameter.
    return listEqualsNoOrder(excludedFiles, other.excludedFiles) &&
        listEqualsNoOrder(matchedFiles, other.matchedFiles) &&
        Objects.equals(this.separator, other.separator) &&
        Objects.equals(this.locale, other.locale) &&
        Objects.equals(this.charSet, other.charSet) &&
        Objects.equals(this.textQualifier, other.textQualifier);
  }

  @Override
  public int hashCode() {
    // Any field added to equals must be added here too, with hashNoOrder for lists, so the hash
    // stays consistent.
    return Objects.hash(super.hashCode(),
        hashNoOrder(this.excludedFiles), hashNoOrder(this.matchedFiles), this.separator,
        this.locale, this.charSet, this.textQualifier);
  }
}

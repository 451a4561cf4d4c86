/*
 * Describes an input node that loads delimited text. It holds separator, locale, character set,
 * header flag and text qualifier parameters. It can be built empty for Jackson, copied from
 * another LoadCsv, or converted from the v2022_4_1 LoadCsv through that class's getters. Equality
 * and hashing add these five parameters to InputNode's own.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

/**
 * The type parameter passes LoadCsv itself to InputNode.
 */
public class LoadCsv extends InputNode<LoadCsv> {
  @JsonProperty("separator")
  CharParameter separator;

  @JsonProperty("locale")
  StringParameter locale;

  @JsonProperty("charSet")
  StringParameter charSet;

  @JsonProperty("containsHeaders")
  BoolParameter containsHeaders;

  @JsonProperty("textQualifier")
  StringParameter textQualifier;

  /**
   * Leaves every parameter null so Jackson can fill the annotated fields afterwards.
   */
  public LoadCsv() {

  }
  /**
   * Copies references, not values, so the new node shares its parameter objects with the source.
   */
  public LoadCsv(LoadCsv input) {
    super(input);
    this.separator = input.separator;
    this.locale = input.locale;
    this.charSet = input.charSet;
    this.containsHeaders = input.containsHeaders;
    this.textQualifier = input.textQualifier;
  }

  /**
   * Converts from the v2022_4_1 format. The parent part goes through super(input), and each of the
   * five parameters is read through its getter.
   */
  public LoadCsv(com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv input) {
      super(input);
      this.separator = input.getSeparator();
      this.locale = input.getLocale();
      this.charSet = input.getCharSet();
      this.containsHeaders = input.getContainsHeaders();
      this.textQualifier = input.getTextQualifier();
    }

  public CharParameter getSeparator() { return separator; }
  public LoadCsv setSeparator(CharParameter separator) { this.separator = separator; return this;}

  public StringParameter getLocale() { return locale; }
  public LoadCsv setLocale(StringParameter locale) { this.locale = locale; return this;}

  public StringParameter getCharSet() { return charSet; }
  public LoadCsv setCharSet(StringParameter charSet) { this.charSet = charSet; return this;}

  public StringParameter getTextQualifier() { return textQualifier; }
  public LoadCsv setTextQualifier(StringParameter textQualifier) { this.textQualifier = textQualifier; return this;}

  public BoolParameter getContainsHeaders() { return containsHeaders; }
  public LoadCsv setContainsHeaders(BoolParameter containsHeaders) { this.containsHeaders = containsHeaders; return this;}

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LoadCsv)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }

    // All five parameters must match after InputNode's equality. The order of the && chain only
    // sets which comparison runs first.
    LoadCsv loadCsv = (LoadCsv) obj;
    return this.separator.equals(loadCsv.separator) &&
        this.containsHeaders.equals(loadCsv.containsHeaders) &&
        this.textQualifier.equals(loadCsv.textQualifier) &&
        this.locale.equals(loadCsv.locale) &&
        this.charSet.equals(loadCsv.charSet);
  }

  @Override
  public int hashCode() {
    // Hashes the same five parameters that equals compares, plus the parent hash, so equal nodes
    // hash alike.
    return Objects.hash(super.hashCode(), separator, locale, charSet,
        containsHeaders, textQualifier);
  }

}

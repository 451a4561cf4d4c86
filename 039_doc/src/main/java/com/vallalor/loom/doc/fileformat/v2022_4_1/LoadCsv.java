/*
 * Holds the settings for loading a delimited text file as an input node: separator, locale,
 * character set, header flag and text qualifier, each a parameter object. It can be built empty
 * for Jackson, copied from another instance of this version, or upgraded from the v1 form. Setters
 * return this for chaining. Equality and hashing cover all five settings on top of the base node's
 * fields.
 */
package com.vallalor.loom.doc.fileformat.v2022_4_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

public class LoadCsv extends InputNode<LoadCsv> {
    @JsonProperty("separator")
    CharParameter separator;
    @JsonProperty("locale")
    StringParameter locale;
    @JsonProperty("charSet")
    StringParameter charSet;
    @JsonProperty("containsHeaders")
    BoolParameter containsHeaders;
    /**
     * The text qualifier is a StringParameter, while the separator is a CharParameter.
     */
    @JsonProperty("textQualifier")
    StringParameter textQualifier;

    public LoadCsv() {
        super();
    }

    /**
     * Copies the five settings by reference, so this node and input share the same parameter
     * objects.
     */
    public LoadCsv(LoadCsv input) {
        super(input);
        separator = input.separator;
        locale = input.locale;
        charSet = input.charSet;
        containsHeaders = input.containsHeaders;
        textQualifier = input.textQualifier;
    }

    /**
     * Upgrades a v1 node: its base fields go through the superclass conversion, and each setting
     * is read through the v1 getters.
     */
    public LoadCsv(com.vallalor.loom.doc.fileformat.v1.LoadCsv input) {
        super(input);
        separator = input.getSeparator();
        locale = input.getLocale();
        charSet = input.getCharSet();
        containsHeaders = input.getContainsHeaders();
        textQualifier = input.getTextQualifier();
    }

    public CharParameter getSeparator() {
        return separator;
    }

    public LoadCsv setSeparator(CharParameter separator) {
        this.separator = separator;
        return this;
    }

    public StringParameter getLocale() {
        return locale;
    }

    public LoadCsv setLocale(StringParameter locale) {
        this.locale = locale;
        return this;
    }

    public StringParameter getCharSet() {
        return charSet;
    }

    public LoadCsv setCharSet(StringParameter charSet) {
        this.charSet = charSet;
        return this;
    }

    public StringParameter getTextQualifier() {
        return textQualifier;
    }

    public LoadCsv setTextQualifier(StringParameter textQualifier) {
        this.textQualifier = textQualifier;
        return this;
    }

    public BoolParameter getContainsHeaders() {
        return containsHeaders;
    }

    public LoadCsv setContainsHeaders(BoolParameter containsHeaders) {
        this.containsHeaders = containsHeaders;
        return this;
    }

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
        LoadCsv loadCsv = (LoadCsv) obj;
        // Compares the settings in a different order from hashCode, but both cover the same five
        // fields plus super. Equal objects therefore hash equally, and null settings compare
        // safely.
        return Objects.equals(separator, loadCsv.separator) &&
                Objects.equals(containsHeaders, loadCsv.containsHeaders) &&
                Objects.equals(textQualifier, loadCsv.textQualifier) &&
                Objects.equals(locale, loadCsv.locale) &&
                Objects.equals(charSet, loadCsv.charSet);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), separator, locale, charSet, containsHeaders, textQualifier);
    }
}

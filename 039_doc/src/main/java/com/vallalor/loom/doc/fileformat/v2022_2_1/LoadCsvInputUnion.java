/*
 * Adds CSV reading settings (separator, locale, character set, text qualifier) to the shared file
 * input union and can turn itself into the v1 CSV node. downgrade first lets the parent build the
 * v1 file part, then copies the CSV settings across and reduces matched inputs to their file
 * names. equals and hashCode extend the parent's with the four settings.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class LoadCsvInputUnion extends LoadFileInputUnion<LoadCsvInputUnion> {

    @JsonProperty("separator")
    private CharParameter separator;

    @JsonProperty("locale")
    private StringParameter locale;

    @JsonProperty("charSet")
    private StringParameter charSet;

    @JsonProperty("textQualifier")
    private StringParameter textQualifier;

    public LoadCsvInputUnion() {}

    /**
     * Copies the parent's fields, then the four CSV settings by reference.
     */
    public LoadCsvInputUnion(LoadCsvInputUnion other) {
        super(other);
        separator = other.separator;
        locale = other.locale;
        charSet = other.charSet;
        textQualifier = other.textQualifier;
    }

    /**
     * Converts from a generic file input union: only the parent's fields are copied, and the CSV
     * settings start null.
     */
    public LoadCsvInputUnion(LoadFileInputUnion other) {
        super(other);
    }

    /**
     * Builds from a v1 file input union; the CSV settings start null here as well.
     */
    public LoadCsvInputUnion(com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion other) {
        super(other);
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
    public com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion downgrade() {
        // super.downgrade asserts isDowngradable and fills the v1 file pattern; its result is then
        // wrapped as a v1 CSV node.
        com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion downgraded =
                new com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion(super.downgrade());
        // The settings are passed across by reference, so the v1 node shares the same parameter
        // objects.
        downgraded
                .setCharSet(charSet)
                .setSeparator(separator)
                .setLocale(locale)
                .setTextQualifier(textQualifier);
        // matchedInputs may be null here. The v1 format keeps only file names. toList keeps
        // the input order and any duplicates even on a parallel stream.
        if (matchedInputs != null) {
            // For example, two inputs for different sheets of "a.csv" give the list ["a.csv",
            // "a.csv"].
            List<String> matchedFiles =
                    matchedInputs.parallelStream()
                            .map(InputUnionInputPresModel::getFileName)
                            .collect(Collectors.toList());
            downgraded.setMatchedFiles(matchedFiles);
        }
        return downgraded;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof LoadCsvInputUnion)) {
            return false;
        }
        // The parent check runs first, so nodes that differ in filters or matched inputs are
        // unequal before the CSV settings are looked at.
        if (!super.equals(obj)) {
            return false;
        }

        LoadCsvInputUnion other = (LoadCsvInputUnion) obj;
        return Objects.equals(separator, other.separator)
                && Objects.equals(locale, other.locale)
                && Objects.equals(charSet, other.charSet)
                && Objects.equals(textQualifier, other.textQualifier);
    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with the four settings, the same fields that equals compares.
        return Objects.hash(super.hashCode(), separator, locale, charSet, textQualifier);
    }
}

/*
 * Regex filter that adds a pattern string to the shared fields. Both constructors and the
 * no-argument constructor set filterType to Regex so the Jackson tag matches the class. The
 * pattern is stored and compared as plain text, and nothing here compiles it, so any string passes
 * through construction and equality unchanged.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterAttribute;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterInclusivity;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterType;

public class LoadInputUnionInputRegexFilter extends LoadInputUnionInputFilter {
    @JsonProperty("pattern")
    private String pattern;

    /**
     * Sets the tag and leaves pattern null.
     */
    public LoadInputUnionInputRegexFilter() {
        setFilterType(FilterType.Regex);
    }

    /**
     * The base fields come from instance; filterType is set to Regex.
     */
    public LoadInputUnionInputRegexFilter(LoadInputUnionInputFilter instance, String pattern) {
        super(instance);
        // Replaces the type copied from instance. For example, a Rank filter passed in yields a
        // Regex filter with the same attribute and inclusivity.
        setFilterType(FilterType.Regex);
        this.pattern = pattern;
    }

    public LoadInputUnionInputRegexFilter(
            FilterInclusivity isInclusive,
            FilterAttribute attribute,
            String pattern
    ) {
        super(isInclusive, FilterType.Regex, attribute);
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    public LoadInputUnionInputRegexFilter setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LoadInputUnionInputRegexFilter)) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        LoadInputUnionInputRegexFilter that = (LoadInputUnionInputRegexFilter) obj;
        // Either pattern may be null. Two null patterns compare equal, and a null pattern
        // against a non-null one compares unequal.
        return java.util.Objects.equals(this.pattern, that.pattern);
    }

    @Override
    public String toString() {
        return "{"
                + "filterInclusivity" + ": " + this.getIsInclusive() + ", "
                + "filterType" + ": " + this.getFilterType() + ", "
                + "attribute" + ": " + this.getAttribute() + ", "
                + "pattern" + ": " + this.getPattern()
                + "}";
    }
}

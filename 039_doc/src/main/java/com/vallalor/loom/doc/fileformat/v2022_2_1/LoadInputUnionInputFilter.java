/*
 * Holds the fields shared by every load-input filter and lets Jackson pick the concrete filter
 * class when reading JSON. The tag is an existing property, so the filterType value both chooses
 * the subclass and is bound into the filterType field. When the object is written back, the tag is
 * that same field. Each subclass constructor sets filterType to its own constant so the tag
 * matches the class. Subclasses call super.equals to compare the three shared fields before
 * comparing their own.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterAttribute;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterInclusivity;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterType;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * The filterType value selects the class to build. For example, a JSON object with filterType
 * "Rank" is read as a LoadInputUnionInputRankFilter.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "filterType"
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = LoadInputUnionInputRegexFilter.class, name = "Regex"),
        @JsonSubTypes.Type(value = LoadInputUnionInputRangeFilter.class, name = "Range"),
        @JsonSubTypes.Type(value = LoadInputUnionInputRankFilter.class, name = "Rank"),
        @JsonSubTypes.Type(value = LoadInputUnionInputRelativeFilter.class, name = "Relative"),
        @JsonSubTypes.Type(value = LoadInputUnionInputSimpleFilter.class, name = "Simple")
})
public class LoadInputUnionInputFilter {
    // Serialized under the name filterInclusivity. It may be null, and equals and hashCode handle
    // null here through Objects.
    @JsonProperty("filterInclusivity")
    private FilterInclusivity isInclusive;

    // Bean Validation checks @NotNull only when a validator runs. The no-argument constructor
    // leaves this field null until a setter or deserialization fills it.
    @JsonProperty("filterType")
    @NotNull
    private FilterType filterType;

    @JsonProperty("attribute")
    @NotNull
    private FilterAttribute attribute;

    public LoadInputUnionInputFilter() {

    }

    public LoadInputUnionInputFilter(FilterInclusivity isInclusive, FilterType filterType, FilterAttribute attribute) {
        this.isInclusive = isInclusive;
        this.filterType = filterType;
        this.attribute = attribute;
    }

    public FilterInclusivity getIsInclusive() {
        return isInclusive;
    }

    public LoadInputUnionInputFilter setIsInclusive(FilterInclusivity isInclusive) {
        this.isInclusive = isInclusive;
        return this;
    }

    // Copies the three shared fields from instance, so a subclass can be built from a generic
    // filter. Passing a null instance throws NullPointerException.
    public LoadInputUnionInputFilter(LoadInputUnionInputFilter instance) {
        this.filterType = instance.filterType;
        this.attribute = instance.attribute;
        this.isInclusive = instance.isInclusive;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    // Setters return this so calls can be chained. On a subclass, the value set here is what gets
    // written as the type tag.
    public LoadInputUnionInputFilter setFilterType(FilterType filterType) {
        this.filterType = filterType;
        return this;
    }

    public FilterAttribute getAttribute() {
        return attribute;
    }

    public LoadInputUnionInputFilter setAttribute(FilterAttribute attribute) {
        this.attribute = attribute;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LoadInputUnionInputFilter)) {
            return false;
        }

        LoadInputUnionInputFilter that = (LoadInputUnionInputFilter) obj;
        // filterType and attribute are compared with equals on this side, so both must be non-null
        // on this object. Any subclass instance passes the instanceof check.
        return Objects.equals(this.isInclusive, that.isInclusive)
                && this.filterType.equals(that.filterType)
                && this.attribute.equals(that.attribute);
    }

    @Override
    public int hashCode() {
        // Hashes only the shared fields, and none of the subclasses override it. Filters that are
        // equal under a subclass equals therefore still hash alike, while filters that differ only
        // in subclass fields get the same hash.
        return Objects.hash(this.isInclusive, this.filterType, this.attribute);
    }

    @Override
    public String toString() {
        // Produces text such as {filterInclusivity: Inclusive, filterType: Regex, attribute:
        // FileName}, with null printed for unset fields.
        return "{"
                + "filterInclusivity" + ": " + this.isInclusive + ", "
                + "filterType" + ": " + this.filterType + ", "
                + "attribute" + ": " + this.attribute
                + "}";
    }
}

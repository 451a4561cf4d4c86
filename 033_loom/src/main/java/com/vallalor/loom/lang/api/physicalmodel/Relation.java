/*
 * Base type for the data sources a PhysicalModel reads from, holding a required name and a map of
 * string attributes. Jackson writes a relationType property naming the concrete subclass and reads
 * it back to choose between subclasses such as TableRelation and QueryRelation. Alongside the
 * final fields it carries three settable markers about filtering and sampling, which equals and
 * hashCode ignore.
 */
package com.vallalor.loom.lang.api.physicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.MINIMAL_CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "relationType")
@Immutable
public abstract class Relation {

    @JsonProperty("name")
    private final String name;

    @JsonProperty("attributes")
    private final ImmutableMap<String, String> attributes;

    boolean hasFilter = false;
    boolean isRandomSampled = false;
    InputNode.SamplingType relationSamplingType = null;

    public boolean getHasFilter() {
        return hasFilter;
    }

    public void setHasFilter(boolean hasFilter) {
        this.hasFilter = hasFilter;
    }

    public boolean getIsRandomSampled() {
        return isRandomSampled;
    }

    public void setIsRandomSampled(boolean isRandomSampled) {
        this.isRandomSampled = isRandomSampled;
    }

    public InputNode.SamplingType getRelationSamplingType() {
        return relationSamplingType;
    }

    public void setRelationSamplingType(InputNode.SamplingType relationSamplingType) {
        this.relationSamplingType = relationSamplingType;
    }

    protected Relation(@JsonProperty("name") String name,
            @JsonProperty("attributes") ImmutableMap<String, String> attributes) {
        // A null or empty name throws IllegalArgumentException; null attributes become an empty
        // map, so getAttributes never returns null.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name));

        this.name = name;
        this.attributes = (attributes != null ? attributes : ImmutableMap.of());
    }

    public String getName() {
        return name;
    }

    public ImmutableMap<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Relation)) {
            return false;
        }
        Relation relation = (Relation) object;

        // Only name and attributes are compared, and none of TableRelation, QueryRelation or
        // UnionTableRelation overrides this, so their table, query text and node name do not take
        // part.
        return Objects.equals(name, relation.name)
                && Objects.equals(attributes, relation.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, attributes);
    }
}

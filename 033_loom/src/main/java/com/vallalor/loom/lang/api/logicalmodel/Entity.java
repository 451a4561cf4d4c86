/*
 * Abstract, immutable base for model entities: a named map of logical fields plus optional row
 * limit, sampling settings, group-by fields, linked node ids and string options. Jackson writes
 * the concrete subclass name in an "entityType" property and gives each instance an integer "@id",
 * so an entity referenced more than once is written in full once and then by id. Subclasses supply
 * a builder through toBuilder, letting callers change a copy and build a new entity. Equality and
 * hashing cover only the eight fields declared here.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * Entities are "bags of fields"
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "entityType")
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
@Immutable
public abstract class Entity {

    public static final String TEMP_HACK_ENTITY = "TempHackEntity";

    @JsonProperty("name")
    private final String name;

    /**
     * Keyed by field name and iterated by getRowSizeApproximation, which therefore needs a
     * non-null map.
     */
    @JsonProperty("fields")
    private final ImmutableMap<String, LogicalField> fields;

    @JsonProperty("rowLimit")
    private final Long rowLimit;

    @JsonProperty("randomSampling")
    private final Boolean randomSampling;

    @JsonProperty("associatedNodeIds")
    private final ImmutableList<String> associatedNodeIds;

    @JsonProperty("groupByFields")
    private final ImmutableList<FieldParameter> groupByFields;

    @JsonProperty("samplingType")
    private final InputNode.SamplingType samplingType;

    /**
     * Empty when set by the seven-argument constructor; the eight-argument one stores whatever it
     * is given, including null.
     */
    @JsonProperty("options")
    private final ImmutableMap<String, String> options;

    /**
     * Stores every argument as given without copying or null checks; Jackson uses this constructor
     * when reading.
     */
    @JsonCreator
    public Entity(
            @JsonProperty("name") String name,
            @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
            @JsonProperty("rowLimit") Long rowLimit,
            @JsonProperty("randomSampling") Boolean randomSampling,
            @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds,
            @JsonProperty("groupByFields") ImmutableList<FieldParameter> groupByFields,
            @JsonProperty("samplingType") InputNode.SamplingType samplingType,
            @JsonProperty("options") ImmutableMap<String, String> options)
    {
        this.name = name;
        this.fields = fields;
        this.rowLimit = rowLimit;
        this.randomSampling = randomSampling;
        this.associatedNodeIds = associatedNodeIds;
        this.groupByFields = groupByFields;
        this.samplingType = samplingType;
        this.options = options;
    }

    // options default to an empty map
    public Entity(
        @JsonProperty("name") String name,
        @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
        @JsonProperty("rowLimit") Long rowLimit,
        @JsonProperty("randomSampling") Boolean randomSampling,
        @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds,
        @JsonProperty("groupByFields") ImmutableList<FieldParameter> groupByFields,
        @JsonProperty("samplingType") InputNode.SamplingType samplingType) {
        this.name = name;
        this.fields = fields;
        this.rowLimit = rowLimit;
        this.randomSampling = randomSampling;
        this.associatedNodeIds = associatedNodeIds;
        this.groupByFields = groupByFields;
        this.samplingType = samplingType;
        // DataEntity, ExternalEntity and EntityGeneratingEntity call this form, so their instances
        // start with empty options.
        this.options = ImmutableMap.of();
    }

    public String getName() {
        return name;
    }

    public ImmutableMap<String, LogicalField> getFields() {
        return fields;
    }

    public Long getRowLimit() {
        return rowLimit;
    }

    public Boolean getRandomSampling() {
        return randomSampling;
    }

    public ImmutableList<String> getAssociatedNodeIds() {
        return associatedNodeIds;
    }

    public ImmutableList<FieldParameter> getGroupByFields() {
        return groupByFields;
    }

    public InputNode.SamplingType getSamplingType() { return samplingType; }

    public ImmutableMap<String, String> getOptions() {
        return options;
    }

    // this fn provides a rough estimate of the row size
    // assumption: 4 bytes for booleans, dates and integer types; 8 bytes for datetimes, reals, errors and spatials;
    // 64 bytes for strings and tuples; unknown types count as 0.
    @JsonIgnore
    public long getRowSizeApproximation() {
        // Sums a fixed byte estimate per field by datatype: fields of types integer, string and
        // real give 4 + 64 + 8 = 76. Unrecognised datatypes add nothing, while a null datatype
        // throws because a switch cannot take a null String.
        long size = 0;
        for (LogicalField field: this.fields.values()) {
            switch (field.getDatatype()) {
                case "datetime":
                case "real":
                case "localreal":
                case "error":
                case "spatial":
                    size += 8;
                    break;
                case "null":
                case "boolean":
                case "integer":
                case "localint":
                case "none":
                case "date":
                    size += 4;
                    break;
                case "string":
                case "localstring":
                case "tuple":
                    size += 64;
                    break;
            }
        }
        return size;
    }

    /**
     * The subclasses here return a builder prefilled from this entity, so edits go into a new
     * instance rather than this one.
     */
    public abstract EntityBuilder toBuilder();

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }
        // The instanceof test lets two different subclasses compare equal when these shared fields
        // match, since subclass fields such as schema or inputEntity are not compared.
        if (object instanceof Entity) {
            Entity entity = (Entity) object;
            return Objects.equals(this.name, entity.name) &&
                Objects.equals(this.fields, entity.fields) &&
                Objects.equals(this.rowLimit, entity.rowLimit) &&
                Objects.equals(this.randomSampling, entity.randomSampling) &&
                Objects.equals(this.associatedNodeIds, entity.associatedNodeIds) &&
                Objects.equals(this.groupByFields,entity.groupByFields) &&
                this.samplingType == entity.samplingType &&
                Objects.equals(this.options, entity.options);
        } else {
            return false;
        }
    }

    /**
     * Hashes the same eight fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, fields, rowLimit, randomSampling, associatedNodeIds, groupByFields, samplingType, options);
    }
}

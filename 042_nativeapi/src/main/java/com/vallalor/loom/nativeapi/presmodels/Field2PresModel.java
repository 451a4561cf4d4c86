/*
 * Column metadata that mirrors FieldPresModel key for key and adds a default aggregation, so any
 * change to a shared key must be made in both classes.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.AggType;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Field2PresModel extends BasePresentationModel {
    @JsonProperty("name")
    public String name;

    /**
     * Several Java names differ from their JSON keys (dataType is 'dbDataType', width is
     * 'fieldWidth', primaryKey is 'loomIsPrimaryKey'); search by key when matching the other side.
     */
    @JsonProperty("dbDataType")
    public int dataType;

    @JsonProperty("columnCollation")
    public String collation;

    @JsonProperty("primaryKeyTableName")
    public String primaryKeyTableName;

    @JsonProperty("primaryKeyFieldName")
    public String primaryKeyFieldName;

    @JsonProperty("constraintName")
    public String constraintName;

    @JsonProperty("loomIsPrimaryKey")
    public boolean primaryKey;

    @JsonProperty("hasUniquenessConstraint")
    public boolean hasUniquenessConstraint;

    @JsonProperty("caption")
    public String caption;

    @JsonProperty("ordinal")
    public int ordinal;

    @JsonProperty("remoteType")
    public int remoteType;

    @JsonProperty("fieldWidth")
    public int width;

    /**
     * The only field that FieldPresModel lacks; it is omitted when null.
     */
    @JsonProperty("aggregation")
    public AggType defaultAggFunc;
}

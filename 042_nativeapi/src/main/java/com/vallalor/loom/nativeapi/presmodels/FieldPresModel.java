/*
 * Column metadata: name, numeric database and remote type codes, collation, foreign-key target,
 * constraint, key and uniqueness flags, caption, ordinal and width.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FieldPresModel extends BasePresentationModel {
    @JsonProperty("name")
    public String name;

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

    /**
     * Every int and boolean field is primitive, so each is always written and reads as 0 or false
     * when its key is missing; only the strings are dropped when null.
     */
    @JsonProperty("ordinal")
    public int ordinal;

    @JsonProperty("remoteType")
    public int remoteType;

    @JsonProperty("fieldWidth")
    public int width;
}

/*
 * Relation that points at a table by name through a connection, with a string attribute map under
 * relationAttrs.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImportedTableRelationPresModel extends BasePresentationModel {
    @JsonProperty("relationAttrs")
    public HashMap<String, String> attributes;
    @JsonProperty("name")
    public String name;
    /**
     * A null tableName is left out of the JSON because of NON_NULL.
     */
    @JsonProperty("tableName")
    public String tableName;
    @JsonProperty("connectionName")
    public String connectionName;
}

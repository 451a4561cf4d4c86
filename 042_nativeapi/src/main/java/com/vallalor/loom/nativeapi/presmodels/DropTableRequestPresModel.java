/*
 * Request naming one table to drop by its database, schema and table names; any null name is
 * omitted from the JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DropTableRequestPresModel extends BasePresentationModel {
    @JsonProperty("databaseName")
    public String databaseName;

    @JsonProperty("schemaName")
    public String schemaName;

    @JsonProperty("tableToDropName")
    public String tableToDropName;
}

/*
 * Request for server objects on a connection, narrowed by warehouse, database and schema names.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListServerObjectsParamsPresModel extends BasePresentationModel {
    @JsonProperty("connectionId")
    public String connectionId;
    @JsonProperty("connectionAttrs")
    public HashMap<String, String> connectionAttributes;
    /**
     * The Java names are short, but the JSON keys are datasourceWarehouseName,
     * datasourceDatabaseName and datasourceSchemaName.
     */
    @JsonProperty("datasourceWarehouseName")
    public String warehouse;
    @JsonProperty("datasourceDatabaseName")
    public String database;
    @JsonProperty("datasourceSchemaName")
    public String schema;
}

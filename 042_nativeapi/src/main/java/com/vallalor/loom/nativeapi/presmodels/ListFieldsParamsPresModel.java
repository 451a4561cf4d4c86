/*
 * Request for listing the fields of a connection, identified by id and attributes, with fields for
 * a table name, a SQL query and a stored procedure; unset ones are omitted from the JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListFieldsParamsPresModel extends BasePresentationModel {
    @JsonProperty("connectionId")
    public String connectionId;
    @JsonProperty("connectionAttrs")
    public HashMap<String, String> connectionAttributes;
    @JsonProperty("tableName")
    public String table;
    @JsonProperty("sqlQuery")
    public String query;
    @JsonProperty("storedProcedure")
    public StoredProcConnectionParamsPresModel storedProc;
}

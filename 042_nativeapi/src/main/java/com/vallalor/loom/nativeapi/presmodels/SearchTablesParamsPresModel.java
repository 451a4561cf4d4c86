package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Params to search for tables in a database
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchTablesParamsPresModel extends BasePresentationModel {
    /**
     * The ID of the connection to use for this search
     */
    public @JsonProperty("connectionId") String connectionId;

    /**
     * The wire key is "datasourceDatabaseName". Renaming this field leaves the key unchanged.
     */
    public @JsonProperty("datasourceDatabaseName") String databaseName;
    /**
     * Uses the same "slowMetadataSchemaSearch" key and type as SearchDatabasesParamsPresModel.
     */
    public @JsonProperty("slowMetadataSchemaSearch") SlowMetadataSearchPresModel slowMetadataDatabaseSearchPresModel;
}

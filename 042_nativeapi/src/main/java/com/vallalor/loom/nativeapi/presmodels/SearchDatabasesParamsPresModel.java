/*
 * Request body for a database search: a connection ID plus optional slow-metadata search settings,
 * each dropped from the JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Params to search for databases
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchDatabasesParamsPresModel extends BasePresentationModel {
    /** Connection's unique ID.
     */
    public @JsonProperty("connectionId") String connectionId;

    /**
     * The JSON key is slowMetadataSchemaSearch even though this is a database search; the
     * table-search params use the same key.
     */
    public @JsonProperty("slowMetadataSchemaSearch") SlowMetadataSearchPresModel slowMetadataDatabaseSearchPresModel;
}

package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Database search results
 * @see com.vallalor.loom.nativeapi.presmodels.DatabaseEnumerationPresModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchDatabasesResultPresModel extends BasePresentationModel {
    /**
     * The search results
     */
    public @JsonProperty("databaseEnumeration") DatabaseEnumerationPresModel databaseEnumerationPresModel;

    /**
     *  error info if an exception occurred
     */
    public @JsonProperty("metadataError") MetadataErrorPresModel error;
}

package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Results of the search for tables in a schema
 * @see com.vallalor.loom.nativeapi.presmodels.TableEnumerationPresModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchTablesResultPresModel extends BasePresentationModel {
    /**
     * The search results
     */
    public @JsonProperty("tableEnumeration") TableEnumerationPresModel tableEnumerationPresModel;

    /**
     *  error info if an exception occurred
     */
    public @JsonProperty("metadataError") MetadataErrorPresModel error;
}

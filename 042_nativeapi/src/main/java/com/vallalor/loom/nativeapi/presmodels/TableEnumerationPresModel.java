package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Wrapper for table enumeration info
 * @see com.vallalor.loom.nativeapi.presmodels.ConnectionTableInfoPresModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableEnumerationPresModel extends BasePresentationModel {
    /**
     * The names and aliases of tables in the connection
     */
    public @JsonProperty("tableInfos") ConnectionTableInfoPresModel[] tableInfos;

    /**
     * Whether the user should be allowed to initiate a data preview request
     */
    public @JsonProperty("allowPreviewData") boolean allowPreviewData;
}

package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Params naming the stored procedure to use for a connection
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StoredProcConnectionParamsPresModel extends BasePresentationModel {
    /**
     * Serialized as "storedProcName". A null name is left out of the JSON rather than sent empty.
     */
    public @JsonProperty("storedProcName") String name;
}

package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Param passed for removing a data connection
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RemoveConnectionParamsPresModel extends BasePresentationModel {
    /**
     * The internal name you will use to distinguish connections.
     */
    public @JsonProperty("connectionId") String connectionId;
}

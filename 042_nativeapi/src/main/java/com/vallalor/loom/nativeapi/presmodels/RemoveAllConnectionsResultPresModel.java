package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Results of removing all connections from the repository.
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RemoveAllConnectionsResultPresModel extends BasePresentationModel {
    /**
     * The internal connectionIds for this command
     */
    public @JsonProperty("connectionIds") String[] connectionIds;
}

package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Result of removing a repository data connection
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RemoveConnectionResultPresModel extends BasePresentationModel {
    /**
     * Serialized under the key "connectionId". A null value is left out of the JSON because of
     * NON_NULL.
     */
    public @JsonProperty("connectionId") String connectionId;
}

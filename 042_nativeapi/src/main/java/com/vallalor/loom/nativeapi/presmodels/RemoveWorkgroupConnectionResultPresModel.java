package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Return value of the removeWorkgroup command.
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RemoveWorkgroupConnectionResultPresModel extends BasePresentationModel {
    /** Whether the removeWorkgroup command completed successfully.*/
    public @JsonProperty("success") boolean success;
}

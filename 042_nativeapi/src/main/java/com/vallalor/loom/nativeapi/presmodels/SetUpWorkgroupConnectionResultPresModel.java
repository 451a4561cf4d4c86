package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/** Result of setting up a workgroup connection (an oauth connection) **/
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SetUpWorkgroupConnectionResultPresModel extends BasePresentationModel {
    /** if the creation was a success */
    public @JsonProperty("success") boolean success;
}

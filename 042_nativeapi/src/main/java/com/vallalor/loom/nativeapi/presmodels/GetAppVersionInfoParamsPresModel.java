/*
 * Single flag parameter; as a primitive boolean it is always serialized, and an absent key
 * deserializes to false.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetAppVersionInfoParamsPresModel extends BasePresentationModel {
    @JsonProperty("forceNumber")
    public boolean forceNumber;
}

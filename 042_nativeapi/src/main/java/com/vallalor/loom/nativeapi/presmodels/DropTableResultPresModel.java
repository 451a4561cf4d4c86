/*
 * Wraps the integer outcome of a drop-table call; as a primitive it is always serialized and reads
 * as 0 if the key is missing.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DropTableResultPresModel extends BasePresentationModel {
    @JsonProperty("dropTableResult")
    public int dropTableResult;
}

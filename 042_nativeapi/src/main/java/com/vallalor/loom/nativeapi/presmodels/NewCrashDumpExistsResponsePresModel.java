/*
 * Single primitive flag reporting new crash dumps, serialized under the plural key
 * newCrashDumpsExist; it is always written and reads as false when absent on input.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NewCrashDumpExistsResponsePresModel extends BasePresentationModel {
    @JsonProperty("newCrashDumpsExist")
    public boolean newCrashDumpExists;
}

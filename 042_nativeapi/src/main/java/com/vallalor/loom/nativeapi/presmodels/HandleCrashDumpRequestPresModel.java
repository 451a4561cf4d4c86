/*
 * Two flags for a crash dump request; both are primitives, so Jackson writes them even under
 * NON_NULL, and a missing key reads as false.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class HandleCrashDumpRequestPresModel extends BasePresentationModel {
    @JsonProperty("uploadCrashDumps")
    public boolean uploadCrashDumps;
    @JsonProperty("disableCrashReporting")
    public boolean disableCrashDumps;
}

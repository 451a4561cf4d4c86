/*
 * Registration result with an optional LicensingErrorPresModel and an int exit code; the code is
 * always written, as 0 if never set.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class RegisterLicenseResultPresModel extends BasePresentationModel {
    @JsonProperty("licensingError")
    public LicensingErrorPresModel error;
    @JsonProperty("licensingCliExitCode")
    public int licensingCLIExitCode;
}

package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Licensing resync results
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResyncLicensesResultPresModel extends BasePresentationModel {
    /**
     * Exit code returned by licensing CLI.
     */
    public @JsonProperty("licensingCliExitCode") int licensingCLIExitCode;

    /**
     * The licensing error, if any.
     */
    public @JsonProperty("licensingError") LicensingErrorPresModel error;
}

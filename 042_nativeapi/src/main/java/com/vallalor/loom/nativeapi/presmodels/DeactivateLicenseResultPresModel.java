/*
 * Result of a deactivation that pairs the product key with an optional licensing error object and
 * an integer exit code.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeactivateLicenseResultPresModel extends BasePresentationModel {
    @JsonProperty("productKey")
    public String productKey;

    @JsonProperty("licensingError")
    public LicensingErrorPresModel error;

    /**
     * A primitive, so it is always written and reads as 0 when the key is absent.
     */
    @JsonProperty("licensingCliExitCode")
    public int licensingCLIExitCode;
}

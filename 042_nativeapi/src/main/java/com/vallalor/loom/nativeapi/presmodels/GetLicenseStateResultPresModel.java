/*
 * Response that pairs a licence state object with a licensing error object under 'licensingError';
 * null members are omitted on write.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetLicenseStateResultPresModel extends BasePresentationModel {
    @JsonProperty("licenseStateInfo")
    public LicenseStateInfoPresModel licenseStateInfo;

    @JsonProperty("licensingError")
    public LicensingErrorPresModel error;
}

/*
 * License state result that adds optional extended info to the base presentation model; null
 * fields are left out of the JSON.
 */
package com.vallalor.loom.rest.api.licensing;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.presmodels.GetLicenseStateResultPresModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExtendedGetLicenseStateResult extends GetLicenseStateResultPresModel {

    @JsonProperty("extendedLicenseStateInfo")
    public ExtendedLicenseStateInfo extendedLicenseStateInfo;

    public ExtendedGetLicenseStateResult() {
    }

    /**
     * Copies only licenseStateInfo, so extendedLicenseStateInfo stays null until assigned.
     */
    public ExtendedGetLicenseStateResult(GetLicenseStateResultPresModel presModel) {
        this.licenseStateInfo = presModel.licenseStateInfo;
    }
}

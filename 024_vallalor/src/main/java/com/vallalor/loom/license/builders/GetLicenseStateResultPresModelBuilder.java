/*
 * Builds a licence state result in one step: set the state, then build wraps it in a new state
 * info model inside a new result.
 */
package com.vallalor.loom.license.builders;

import com.vallalor.loom.nativeapi.enums.LicenseState;
import com.vallalor.loom.nativeapi.presmodels.GetLicenseStateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.LicenseStateInfoPresModel;

/** Builds a licence state result that holds only the licence state. */
public class GetLicenseStateResultPresModelBuilder {
    private LicenseState licenseState;

    public GetLicenseStateResultPresModelBuilder setLicenseState(LicenseState licenseState) {
        this.licenseState = licenseState;
        return this;
    }

    /**
     * Each call makes fresh result and info objects, so later setter calls do not change results
     * already built.
     */
    public GetLicenseStateResultPresModel build() {
        GetLicenseStateResultPresModel result = new GetLicenseStateResultPresModel();
        result.licenseStateInfo = new LicenseStateInfoPresModel();
        result.licenseStateInfo.licenseState = licenseState;
        return result;
    }
}

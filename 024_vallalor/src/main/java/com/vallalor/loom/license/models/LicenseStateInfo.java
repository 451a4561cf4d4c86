/*
 * Immutable licence state that Jackson reads and writes under the JSON name licenseState.
 */
package com.vallalor.loom.license.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.LicenseState;

/** The licence state reported by the REST licensing API. */
public class LicenseStateInfo {
    @JsonProperty("licenseState")
    private final LicenseState licenseState;

    /**
     * Jackson builds instances through this constructor because the field is final and there is no
     * no-argument constructor.
     */
    @JsonCreator
    public LicenseStateInfo(@JsonProperty("licenseState") LicenseState licenseState) {
        this.licenseState = licenseState;
    }

    public LicenseState getLicenseState() {
        return licenseState;
    }
}

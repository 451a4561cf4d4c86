/*
 * JSON payload with a single flag telling whether the product is licensed.
 */
package com.vallalor.loom.rest.api.licensing;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExtendedLicenseStateInfo {
    @JsonProperty("isProductLicensed")
    public boolean isProductLicensed;
}

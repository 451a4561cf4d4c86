/*
 * Describes one licence entitlement: product key and name, an expiration date kept as an unparsed
 * string, and whether deactivation is allowed.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class EntitlementInfoPresModel extends BasePresentationModel {
    @JsonProperty("productKey")
    public String productKey;

    @JsonProperty("productName")
    public String productName;

    @JsonProperty("licenseExpirationDate")
    public String licenseExpirationDate;

    /**
     * Primitive, so it is always written; a missing key reads as false.
     */
    @JsonProperty("canDeactivateLicense")
    public boolean canDeactivateLicense;
}

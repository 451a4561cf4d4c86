/*
 * Entitlement lookup result holding an array of entitlement infos and, under licensingError, a
 * LicensingErrorPresModel; either is left out of the JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LookupMultipleEntitlementsResultPresModel extends BasePresentationModel {
    @JsonProperty("entitlementInfos")
    public EntitlementInfoPresModel[] entitlementInfos;
    @JsonProperty("licensingError")
    public LicensingErrorPresModel error;
}

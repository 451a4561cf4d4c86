/*
 * License status snapshot exchanged as JSON: state and LBLM status enums, registration and warning
 * flags, expiration data, product key, active license type, and fulfillment and chain identifiers.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.ActiveLicenseType;
import com.vallalor.loom.nativeapi.enums.LblmStatus;
import com.vallalor.loom.nativeapi.enums.LicenseState;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LicenseStateInfoPresModel extends BasePresentationModel {
    @JsonProperty("licenseState")
    public LicenseState licenseState;
    @JsonProperty("needRegistration")
    public boolean needRegistration;
    /**
     * The expiration date travels as a plain string, not as a parsed date type.
     */
    @JsonProperty("licenseExpirationDate")
    public String licenseExpirationDate;
    /**
     * Stored as a long, while licenseExpiresIn is an int, so Jackson rejects a JSON number there
     * that exceeds the int range.
     */
    @JsonProperty("buildExpiresIn")
    public long buildExpiresIn;
    @JsonProperty("licenseExpiresIn")
    public int licenseExpiresIn;
    @JsonProperty("shouldWarn")
    public boolean shouldWarn;
    @JsonProperty("productKey")
    public String productKey;
    @JsonProperty("shouldSuppressUi")
    public boolean shouldSuppressUI;
    @JsonProperty("allowsFlows")
    public boolean allowsFlows;
    @JsonProperty("lblmStatus")
    public LblmStatus lblmStatus;
    @JsonProperty("defaultLblmServer")
    public String defaultLblmServer;
    @JsonProperty("activeLicenseType")
    public ActiveLicenseType activeLicenseType;
    @JsonProperty("fulfillmentId")
    public String fulfillmentId;
    /**
     * The field is aTRChainId and the JSON key is atrChainId.
     */
    @JsonProperty("atrChainId")
    public String aTRChainId;
}

/*
 * Request body holding a vendor's authentication-server settings: a module name, a URL and three
 * key/value pairs for the credential id, secret and grant. Jackson fills each field from the JSON
 * property of the same name and skips unknown properties. Lombok supplies the accessors, builder
 * and constructors.
 */
package com.cyralor.onerx.model.vendor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VendorAuthServerConfigRequest {

    @JsonProperty("vendorId")
    private String vendorId;

    /**
     * This is the only constrained field. Once Bean Validation runs, a null, empty or
     * whitespace-only authModule fails.
     */
    @NotBlank
    @JsonProperty("authModule")
    private String authModule;

    @JsonProperty("authUrl")
    private String authUrl;

    @JsonProperty("credentialIdKey")
    private String credentialIdKey;

    @JsonProperty("credentialIdValue")
    private String credentialIdValue;

    @JsonProperty("credentialSecretKey")
    private String credentialSecretKey;

    @JsonProperty("credentialSecretValue")
    private String credentialSecretValue;

    @JsonProperty("credentialGrantKey")
    private String credentialGrantKey;

    @JsonProperty("credentialGrantValue")
    private String credentialGrantValue;
}

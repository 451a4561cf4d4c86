/*
 * Request body that links one vendor id to a list of call-configuration entries, read by Jackson
 * with unknown properties ignored.
 */
package com.cyralor.onerx.model.vendor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VendorCallConfigsRequest {

    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("callConfigs")
    private List<VendorCallConfigurationDetailsRequest> callConfigs = new ArrayList<>();


}

/*
 * Request body for reopening an order. It is exposed as a Swagger model and ignores unknown JSON
 * keys.
 */
package com.cyralor.onerx.model.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel
public class ReopenOrderRequest {

    /**
     * Free-text reason passed through unchecked; it may be null.
     */
    @JsonProperty("reasonToReopen")
    private String reasonToReopen;

    @JsonProperty("vendorId")
    private String vendorId;
}

/*
 * Carries three string values that Jackson maps to and from JSON keys of the same names.
 */
package com.cyralor.onerx.model.cart;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok supplies the no-argument constructor Jackson uses to create instances, the all-argument
 * constructor the builder calls, and getters and setters.
 */
@AllArgsConstructor
@NoArgsConstructor
@lombok.Builder
@Data
public class CreateCartResponse {

    @JsonProperty("pharmacyOrderId")
    private String pharmacyOrderId;

    @JsonProperty("cartRequestId")
    private String cartRequestId;

    @JsonProperty("status")
    private String status;

}

/*
 * Incoming pricing payload bound from JSON, where unknown properties are ignored rather than
 * rejected.
 */
package com.cyralor.onerx.service.chemist.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingRequest {

    @NotNull private Integer specializationId;
    @NotNull private Integer consultationTypeId;
    @NotNull private BigDecimal price;
    private BigDecimal walletCharge;
}

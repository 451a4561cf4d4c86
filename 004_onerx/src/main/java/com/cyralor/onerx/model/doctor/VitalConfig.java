/*
 * Holds display flags for each vital sign plus a temperature unit, mapped to JSON by Jackson, with
 * Lombok supplying accessors, a builder and both constructors; null fields are left out when
 * serialized.
 */
package com.cyralor.onerx.model.doctor;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Flags are boxed Boolean so one can stay null, meaning unset, and then be dropped from JSON
 * rather than written as false.
 */
@Data
@JsonInclude(NON_NULL)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VitalConfig {

    @JsonProperty("showVitalTemperature")
    private Boolean showVitalTemperature;

    @JsonProperty("showVitalPulse")
    private Boolean showVitalPulse;

    @JsonProperty("showVitalBP")
    private Boolean showVitalBP;

    /**
     * Java code uses showVitalRR, while JSON carries the longer key showVitalRespiratoryRate.
     */
    @JsonProperty("showVitalRespiratoryRate")
    private Boolean showVitalRR;

    @JsonProperty("showVitalSPO2")
    private Boolean showVitalSPO2;

    @JsonProperty("showVitalPain")
    private Boolean showVitalPain;

    @JsonProperty("showVitalUnconsciousness")
    private Boolean showVitalUnconsciousness;

    /**
     * JSON uses showVitalUrineOutput for the showVitalUO field.
     */
    @JsonProperty("showVitalUrineOutput")
    private Boolean showVitalUO;

    @JsonProperty("vitalTemperatureUnit")
    private String vitalTemperatureUnit;

    @JsonProperty("showVitalHeight")
    private Boolean showVitalHeight;

    @JsonProperty("showVitalWeight")
    private Boolean showVitalWeight;

    @JsonProperty("showVitalBMI")
    private Boolean showVitalBMI;
}

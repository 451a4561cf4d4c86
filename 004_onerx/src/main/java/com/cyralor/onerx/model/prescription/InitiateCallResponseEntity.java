/*
 * Carries two flags, callSuccess and validateRx, serialised under those JSON names.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class InitiateCallResponseEntity {

    /**
     * Primitive boolean, so a missing JSON key leaves the flag false, never null.
     */
    @JsonProperty("callSuccess")
    boolean callSuccess;


    @JsonProperty("validateRx")
    boolean validateRx;

}

/*
 * Gson maps the service's snake_case keys onto these fields. facesDetected is boxed so an absent
 * count stays null, while a missing overall_passed reads as false.
 */
package com.cyralor.onerx.fraud.service.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class QualityGate {
    @com.google.gson.annotations.SerializedName("faces_detected")
    private Integer facesDetected;
    @com.google.gson.annotations.SerializedName("first_failed_check")
    private String firstFailedCheck;
    @com.google.gson.annotations.SerializedName("overall_passed")
    private boolean overallPassed;
}

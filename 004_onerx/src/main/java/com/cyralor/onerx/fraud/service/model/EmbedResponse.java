/*
 * Gson target for the /embed answer: quality_gate maps onto qualityGate, and a missing success
 * reads as false.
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
public class EmbedResponse {
    @com.google.gson.annotations.SerializedName("quality_gate")
    private com.cyralor.onerx.fraud.service.model.QualityGate qualityGate;
    private boolean success;
}

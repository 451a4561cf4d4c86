/*
 * Response model for analytics on orders with rejected SKUs, holding a date range, a cancellation
 * count, order and prescription identifiers, doctor, status and rejection-reason texts as JSON
 * properties. Lombok generates accessors and a builder; the medicines map is derived from the
 * rejectedMedicines string on read.
 */
package com.cyralor.onerx.model.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@Builder
public class OrderSkuRejectedAnalyticsResponse {

    @JsonProperty("orderReceivedStartDate")
    private Date orderReceivedStartDate;

    @JsonProperty("orderReceivedEndDate")
    private Date orderReceivedEndDate;

    @JsonProperty("totalCancelledOrders")
    private Long totalCancelledOrders;

    @JsonProperty("orderId")
    private String orderId;

    @JsonProperty("rxId")
    private String rxId;

    @JsonProperty("status")
    private String status;

    @JsonProperty("doctor")
    private String doctor;

    @JsonProperty("rejectedMedicines")
    private String rejectedMedicines;

    @JsonProperty("rejectedReasons")
    private String rejectedReasons;

    @JsonProperty("patientSafetyConcerns")
    private String patientSafetyConcerns;

    @JsonProperty("provisionalDiagnosisDoesNotMatchRxOrder")
    private String provisionalDiagnosisDoesNotMatchRxOrder;

    @JsonProperty("incompleteOrIncorrectInformationFromPatient")
    private String incompleteOrIncorrectInformationFromPatient;

    @JsonProperty("medicineNotPermitted")
    private String medicineNotPermitted;

    /**
     * The custom getter below replaces the Lombok one and ignores this stored value, rebuilding
     * the map on each call.
     */
    @JsonProperty("rejectedMedicinesMap")
    private Map<String, String> rejectedMedicinesMap;

    // Built from rejectedMedicines: entries split on '|', each entry split on '@' into key and optional value
    public Map<String, String> getRejectedMedicinesMap() {
        Map<String, String> rejectedMap = new HashMap<>();
        // A null or blank string gives an empty map, never null.
        if(StringUtils.isNotBlank(getRejectedMedicines())) {
            // Adjacent separators merge, so empty entries vanish; "A@@5||B" yields "A@@5" and "B".
            for (String singleMed : StringUtils.split(getRejectedMedicines(), "||")) {
                String[] split = StringUtils.split(singleMed, "@@");
                // "A@@5" maps A to 5, "B" maps B to null; a third segment is dropped and a
                // repeated key keeps its last value.
                rejectedMap.put(split[0], split.length > 1 ? split[1] : null);
            }
        }
        return rejectedMap;
    }
}

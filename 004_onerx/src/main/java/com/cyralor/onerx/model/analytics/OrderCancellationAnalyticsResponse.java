/*
 * Holds a flat set of aggregated order analytics for one window of order-received dates, ready to
 * be written as JSON: order counts by outcome, SLA bucket and cancellation reason, plus averaged
 * durations between order stages. Lombok generates the accessors, equality and the builder, so the
 * class has no logic of its own. A caller fills it through the builder, and Jackson writes each
 * field under the key named in its @JsonProperty annotation. Every value has a boxed type, so any
 * field left unset stays null rather than zero.
 */
package com.cyralor.onerx.model.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Builder;
import lombok.Data;

import java.util.Date;
import java.util.Map;

@Data
@Builder
public class OrderCancellationAnalyticsResponse {

    /**
     * The window's bounds are java.util.Date values, and how they appear in JSON depends on the
     * date settings of the ObjectMapper that writes them.
     */
    @JsonProperty("orderReceivedStartDate")
    private Date orderReceivedStartDate;

    @JsonProperty("orderReceivedEndDate")
    private Date orderReceivedEndDate;

    /**
     * Counts are Long rather than long, so a figure that was never set stays distinct from a real
     * zero.
     */
    @JsonProperty("totalOrders")
    private Long totalOrders;

    @JsonProperty("sentForConsult")
    private Long sentForConsult;

    @JsonProperty("ordersBreached")
    private Long ordersBreached;

    @JsonProperty("ordersBreachedPostHold")
    private Long ordersBreachedPostHold;

    @JsonProperty("customSLA")
    private Long customSLA;

    @JsonProperty("totalCancelledOrders")
    private Long totalCancelledOrders;

    @JsonProperty("approved")
    private Long approved;

    @JsonProperty("rejected")
    private Long rejected;

    @JsonProperty("cancelled")
    private Long cancelled;

    /**
     * Averages are Double, and no field records their time unit; the code that computes them sets
     * it.
     */
    @JsonProperty("avgWaitTimeAssignment")
    private Double avgWaitTimeAssignment;

    @JsonProperty("avgWaitTimeAssignmentScheduled")
    private Double avgWaitTimeAssignmentScheduled;

    @JsonProperty("avgApprovedAssignedToApprove")
    private Double avgApprovedAssignedToApprove;

    @JsonProperty("avgApprovedOrderToApprove")
    private Double avgApprovedOrderToApprove;

    @JsonProperty("avgApprovedAssignedToComplete")
    private Double avgApprovedAssignedToComplete;

    @JsonProperty("avgApprovedOrderToComplete")
    private Double avgApprovedOrderToComplete;

    @JsonProperty("avgRejectAssignedToReject")
    private Double avgRejectAssignedToReject;

    @JsonProperty("avgRejectOrderToReject")
    private Double avgRejectOrderToReject;

    @JsonProperty("avgRejectAssignedToComplete")
    private Double avgRejectAssignedToComplete;

    @JsonProperty("avgRejectOrderToComplete")
    private Double avgRejectOrderToComplete;

    @JsonProperty("avgCancelledOrderToComplete")
    private Double avgCancelledOrderToComplete;

    @JsonProperty("avgAssignedToFinal")
    private Double avgAssignedToFinal;

    @JsonProperty("avgOrderToFinal")
    private Double avgOrderToFinal;

    @JsonProperty("avgAssignedToComplete")
    private Double avgAssignedToComplete;

    @JsonProperty("avgOrderedToComplete")
    private Double avgOrderedToComplete;

    @JsonProperty("avgTimeToCancel")
    private Double avgTimeToCancel;

    @JsonProperty("avgAssignedToApprove")
    private Double avgAssignedToApprove;

    @JsonProperty("avgAssignedToReject")
    private Double avgAssignedToReject;

    @JsonProperty("avgAssignedToApproveReject")
    private Double avgAssignedToApproveReject;

    /**
     * The JSON key ends in a lowercase m while the field ends in an uppercase M. Lombok's accessor
     * is therefore getSlaLess2M, but clients read slaLess2m, and the same split holds for the next
     * four buckets.
     */
    @JsonProperty("slaLess2m")
    private Long slaLess2M;

    @JsonProperty("slaLess3m")
    private Long slaLess3M;

    @JsonProperty("slaLess4m")
    private Long slaLess4M;

    @JsonProperty("slaLess5m")
    private Long slaLess5M;

    @JsonProperty("slaMore5m")
    private Long slaMore5M;

    /**
     * The field and key names differ here and on the next field: the builder method is
     * orderCancelledPostHold, while the JSON key is cancelledPostHold.
     */
    @JsonProperty("cancelledPostHold")
    private Long orderCancelledPostHold;

    @JsonProperty("cancelledNoDoctor")
    private Long orderCancelledNoDoctor;

    @JsonProperty("orderCancelledByVendor")
    private Long orderCancelledByVendor;

    @JsonProperty("patientSafetyConcerns")
    private Long patientSafetyConcerns;

    @JsonProperty("physicalVisitRequired")
    private Long physicalVisitRequired;

    @JsonProperty("languageBarrierDuringConsultation")
    private Long languageBarrierDuringConsultation;

    @JsonProperty("patientWantsToCancelTheOrder")
    private Long patientWantsToCancelTheOrder;

    @JsonProperty("incompleteOrIncorrectInformationFromPatient")
    private Long incompleteOrIncorrectInformationFromPatient;

    @JsonProperty("provisionalDiagnosisDoesNotMatchRxOrder")
    private Long provisionalDiagnosisDoesNotMatchRxOrder;

    @JsonProperty("callNotAnswered")
    private Long callNotAnswered;

    /**
     * With its single-l spelling, this is a separate key from orderCancelledByVendor. Each is set
     * and serialized on its own, so a client reading one never sees the other's value.
     */
    @JsonProperty("orderCanceledByVendor")
    private Long orderCanceledByVendor;

    @JsonProperty("doctorsAreUnavailableToServeTheOrder")
    private Long doctorsAreUnavailableToServeTheOrder;

    // Language barrier during doctor consultation, by language
    @JsonProperty("kannada")
    private Long kannada;
    @JsonProperty("malayalam")
    private Long malayalam;
    @JsonProperty("marathi")
    private Long marathi;
    @JsonProperty("telugu")
    private Long telugu;
    @JsonProperty("tamil")
    private Long tamil;
    @JsonProperty("bengali")
    private Long bengali;
    @JsonProperty("gujarati")
    private Long gujarati;
    @JsonProperty("odia")
    private Long odia;

    // CustomerTriggeredOrderCancellationReason;
    @JsonProperty("delayedDelivery")
    private Long delayedDelivery;
    @JsonProperty("orderPlacedByMistake")
    private Long orderPlacedByMistake;
    @JsonProperty("orderedWrongMedicine")
    private Long orderedWrongMedicine;
    @JsonProperty("patientRefusedForDoctorConsultation")
    private Long patientRefusedForDoctorConsultation;
    @JsonProperty("orderPlacedBySomeoneElse")
    private Long orderPlacedBySomeoneElse;
    @JsonProperty("orderPlacedForSomeoneElse")
    private Long orderPlacedForSomeoneElse;
    @JsonProperty("discountIssueAfterPlacingOrder")
    private Long discountIssueAfterPlacingOrder;
    @JsonProperty("alreadyBoughtMedicineOrderedOffline")
    private Long alreadyBoughtMedicineOrderedOffline;
    @JsonProperty("other")
    private Long other;

    // Regulatory reasons for order cancellation
    @JsonProperty("superSpecialistMedicine")
    private Long superSpecialistMedicine;

    @JsonProperty("h1Medicine")
    private Long h1Medicine;

    @JsonProperty("hormonalMedicine")
    private Long hormonalMedicine;

    @JsonProperty("steroidalMedicine")
    private Long steroidalMedicine;

    /**
     * The three age fields are separate buckets, each set on its own, and nothing in the class
     * checks that they add up to any total.
     */
    @JsonProperty("ageBelow2Years")
    private Long ageBelow2Years;

    @JsonProperty("ageBetween2To4Years")
    private Long ageBetween2To4Years;

    @JsonProperty("age4AndAbove")
    private Long age4AndAbove;

    /**
     * After this count, the reasonCounts map is serialized as a JSON object whose keys are the
     * map's string keys. With Jackson's default inclusion, a null map is written as null and an
     * empty map as {}.
     */
    @JsonProperty("selfMedication")
    private Long selfMedication;

    // Order Cancellation Reason Counts;
    @JsonProperty("reasonCounts")
    private Map<String, Long> reasonCounts;
}

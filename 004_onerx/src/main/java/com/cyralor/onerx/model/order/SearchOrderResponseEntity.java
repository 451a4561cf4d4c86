/*
 * Holds one order row returned by an order search, read from and written to JSON by Jackson under
 * explicit property names, while Lombok generates accessors, equals, hashCode, toString, a builder
 * and both constructors. Besides order, prescription, patient and doctor details, it carries
 * timestamps both as epoch-millisecond longs and as Date values, plus up to four call slots.
 * Instances compare by order time, so a list of results can be sorted newest first.
 */
package com.cyralor.onerx.model.order;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.call.CallAudit;
import com.cyralor.onerx.model.prescription.PrescriptionAuditHistory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SearchOrderResponseEntity implements Comparable<SearchOrderResponseEntity> {

  @JsonProperty("vendorId")
  private String vendorId;

  @JsonProperty("pharmacyOrderId")
  private String pharmacyOrderId;

  @JsonProperty("rxId")
  private String rxId;

  @JsonProperty("status")
  private String status;

  @JsonProperty("holdOrRejectionReason")
  private String holdOrRejectionReason;

  @JsonProperty("rejectReasonLanguage")
  private String rejectReasonLanguage;

  @JsonProperty("rejectPatientReason")
  private String rejectPatientReason;

  /**
   * The Java field is patientId but the JSON key is myRxPatientId, so Java code uses getPatientId
   * while JSON clients see the other name.
   */
  @JsonProperty("myRxPatientId")
  private String patientId;

  @JsonProperty("patientName")
  private String patientName;

  @JsonProperty("doctorId")
  private String doctorId;

  @JsonProperty("doctorName")
  private String doctorName;

  @JsonProperty("orderTimeMillis")
  private Long orderTimeMillis;

  @JsonProperty("rxCreationMillis")
  private Long rxCreationMillis;

  @JsonProperty("rxAssignedTimeMillis")
  private Long rxAssignedTimeMillis;

  @JsonProperty("rxLastAssignedTimeMillis")
  private Long rxLastAssignedTimeMillis;

  @JsonProperty("approvalTimeMillis")
  private Long approvalTimeMillis;

  @JsonProperty("updateTimeMillis")
  private Long updateTimeMillis;

  @JsonProperty("finishTimeMillis")
  private Long finishTimeMillis;

  @JsonProperty("orderReceivedAt")
  private Date orderReceivedAt;

  @JsonProperty("rxAssignedAt")
  private Date rxAssignedAt;

  @JsonProperty("rxLastAssignedAt")
  private Date rxLastAssignedAt;

  @JsonProperty("rxApprovedAt")
  private Date rxApprovedAt;

  @JsonProperty("rxRejectedAt")
  private Date rxRejectedAt;

  @JsonProperty("rxFinishedAt")
  private Date rxFinishedAt;

  @JsonProperty("rxCreatedTime")
  private Long rxCreatedTime;

  @JsonProperty("createToAssignedTime")
  private Long createToAssignedTime;

  @JsonProperty("assignApproveTime")
  private Long assignApproveTime;

  @JsonProperty("orderCompleteTime")
  private Long orderCompleteTime;

  @JsonProperty("assignCompleteTime")
  private Long assignCompleteTime;

  @JsonProperty("orderUpdateTime")
  private Long orderUpdateTime;

  @JsonProperty("holdCount")
  private Integer holdCount;

  @JsonProperty("totalCalls")
  private Integer totalCalls;

  @JsonProperty("callRating")
  private BigDecimal callRating;

  /**
   * Call details are flattened into four fixed slots, each with a start time, end time, status and
   * duration; a slot that is never set stays null.
   */
  @JsonProperty("firstCallTime")
  private Date firstCallTime;

  @JsonProperty("firstCallEndTime")
  private Date firstCallEndTime;

  @JsonProperty("firstCallStatus")
  private String firstCallStatus;

  @JsonProperty("firstCallDuration")
  private Integer firstCallDuration;

  @JsonProperty("secondCallTime")
  private Date secondCallTime;

  @JsonProperty("secondCallEndTime")
  private Date secondCallEndTime;

  @JsonProperty("secondCallStatus")
  private String secondCallStatus;

  @JsonProperty("secondCallDuration")
  private Integer secondCallDuration;

  @JsonProperty("thirdCallTime")
  private Date thirdCallTime;

  @JsonProperty("thirdCallEndTime")
  private Date thirdCallEndTime;

  @JsonProperty("thirdCallStatus")
  private String thirdCallStatus;

  @JsonProperty("thirdCallDuration")
  private Integer thirdCallDuration;

  @JsonProperty("fourthCallTime")
  private Date fourthCallTime;

  @JsonProperty("fourthCallEndTime")
  private Date fourthCallEndTime;

  @JsonProperty("fourthCallStatus")
  private String fourthCallStatus;

  @JsonProperty("fourthCallDuration")
  private Integer fourthCallDuration;


  @JsonIgnore
  private Map<Long, PrescriptionAuditHistory> rxAudits = new HashMap<Long, PrescriptionAuditHistory>();

  @JsonIgnore
  private Map<String, CallAudit> callAudits = new HashMap<String, CallAudit>();


  /**
   * Reversing the arguments gives descending order: with this at 1000 and o at 2000,
   * Long.compare(2000, 1000) is positive, so this sorts after the newer order. Both
   * orderTimeMillis values must be non-null, because unboxing a null Long throws
   * NullPointerException. Equal times compare as 0, so a stable sort keeps their existing relative
   * order.
   */
  @Override
  public int compareTo(final SearchOrderResponseEntity o) {

    // newest orders first
    return Long.compare(o.orderTimeMillis, orderTimeMillis);
  }

}

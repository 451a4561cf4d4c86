/*
 * Holds one period's call figures, stored as a value in the summary map and mapped to JSON by
 * Jackson with Lombok accessors; counts, talk time and audit fields are boxed, so any field absent
 * from input stays null rather than zero.
 */
package com.cyralor.onerx.model.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DoctorCallSummaryPeriod {

    @JsonProperty("label")
    private String label;

    @JsonProperty("fromMillis")
    private Long fromMillis;

    @JsonProperty("toMillis")
    private Long toMillis;

    @JsonProperty("calls")
    private Integer calls;

    @JsonProperty("connected")
    private Integer connected;

    @JsonProperty("failed")
    private Integer failed;

    /**
     * Starts as an empty list instead of null, so a fresh instance serializes failedReasons as an
     * empty array; a setter call can still replace it with null.
     */
    @JsonProperty("failedReasons")
    private List<LabelCount> failedReasons = new ArrayList<>();

    @JsonProperty("talkTimeSeconds")
    private Long talkTimeSeconds;

    @JsonProperty("averageTalkTimeSeconds")
    private Long averageTalkTimeSeconds;

    @JsonProperty("shortCalls")
    private Integer shortCalls;

    @JsonProperty("ordersCalled")
    private Integer ordersCalled;

    @JsonProperty("approved")
    private Integer approved;

    @JsonProperty("rejected")
    private Integer rejected;

    @JsonProperty("onHold")
    private Integer onHold;

    @JsonProperty("callbacks")
    private Integer callbacks;

    @JsonProperty("audited")
    private Integer audited;

    @JsonProperty("auditMinimum")
    private Integer auditMinimum;

    @JsonProperty("auditScore")
    private Double auditScore;

    /**
     * Takes the same empty-list default as failedReasons, here for the mostMissed label counts.
     */
    @JsonProperty("mostMissed")
    private List<LabelCount> mostMissed = new ArrayList<>();

}

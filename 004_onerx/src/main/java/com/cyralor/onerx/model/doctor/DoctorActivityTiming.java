/*
 * Jackson-mapped record of one doctor activity with start, end and total time as Long values.
 * Lombok supplies the constructors, builder, equals, hashCode and toString, and the hand-written
 * getters and setters take the place of the Lombok ones with the same signatures.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Null fields are left out of serialized JSON, so an activity with no end time is written without
 * an endAt key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DoctorActivityTiming {

    public String getDoctorId() {
        return doctorId;
    }

    public String getActivity() {
        return activity;
    }

    public Long getStartAt() {
        return startAt;
    }

    public Long getEndAt() {
        return endAt;
    }

    public Long getTotalTime() {
        return totalTime;
    }

    @JsonProperty("doctorId")
    private String doctorId;

    @JsonProperty("activity")
    private String activity;

    @JsonProperty("startAt")
    private Long startAt;

    @JsonProperty("endAt")
    private Long endAt;

    @JsonProperty("totalTime")
    private Long totalTime;

    /**
     * Each annotated setter binds its JSON key when reading, matching the key on the field.
     */
    @JsonProperty("doctorId")
    public void setDoctorId(final String doctorId) {
        this.doctorId = doctorId;
    }

    @JsonProperty("activity")
    public void setActivity(final String activity) {
        this.activity = activity;
    }

    @JsonProperty("startAt")
    public void setStartAt(final Long startAt) {
        this.startAt = startAt;
    }

    @JsonProperty("endAt")
    public void setEndAt(final Long endAt) {
        this.endAt = endAt;
    }

    @JsonProperty("totalTime")
    public void setTotalTime(final Long totalTime) {
        this.totalTime = totalTime;
    }

}

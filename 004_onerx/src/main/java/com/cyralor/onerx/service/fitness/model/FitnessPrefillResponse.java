package com.cyralor.onerx.service.fitness.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Response DTO returned by the prefill lookup.
 *
 * All fields except matched are nullable.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE)
@ToString
@EqualsAndHashCode
public class FitnessPrefillResponse {
    /** whether prefill data was found */
    boolean matched;

    /**
     * Age is an Integer so it can stay null; a new no-args instance has matched false and every
     * field below null.
     */
    String employeeName;
    String employeeCode;
    String gender;
    Integer age;
    String dutyType;
    String workState;
    String city;
    String outletId;
    String outletName;
    String siteName;
    String employerName;
}

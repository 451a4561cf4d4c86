/*
 * A doctor's submitted fitness verdict: the outcome with its basis, restriction, referral and
 * advised tests, the doctor's identity, registration and signature link, three boolean
 * confirmation flags that default to false, and vaccination and reassessment times as nullable
 * millisecond Longs.
 */
package com.cyralor.onerx.service.fitness.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class FitnessSubmitRequest {
    private String clinicalConcern;
    private String decisionBasis;
    private String doctorAddress;
    private boolean doctorAttested;
    private String doctorCouncil;
    private String doctorName;
    private String doctorQualification;
    private String doctorRegistrationNo;
    private String doctorSignatureUrl;
    private boolean identityConfirmed;
    private String outcome;
    private Long reassessmentDueMillis;
    private String reconsiderationCondition;
    private String referral;
    private String restriction;
    private String testsAdvised;
    private Long vaccinationDateMillis;
    private String vaccinationStatus;
    private boolean videoAdequate;
}

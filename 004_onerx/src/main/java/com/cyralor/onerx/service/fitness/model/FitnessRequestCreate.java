/*
 * Holds what a client submits to create a fitness request; four fields are marked NotBlank, so
 * Bean Validation rejects null, empty or whitespace-only values there, while every other field is
 * optional.
 */
package com.cyralor.onerx.service.fitness.model;

import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Request DTO for the create endpoint.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE)
@ToString
@EqualsAndHashCode
public class FitnessRequestCreate {
    @NotBlank
    String qrToken;

    @NotBlank
    String otpToken;

    @NotBlank
    String mobile;

    @NotBlank
    String employeeName;

    String employeeCode;

    /**
     * Boxed, so an unset age stays null instead of zero.
     */
    Integer age;

    String gender;

    String dutyType;

    /**
     * Primitive, so it reads false, not null, when never set.
     */
    boolean consentConsultation;

    boolean consentRecording;

    String uploadSessionId;

    List<FitnessDocumentLink> documentLinks;

    /** id of a previous assessment, if any */
    String originalAssessmentId;

    /** State where the employee works */
    String workState;
}

/*
 * Builds a flat, mutable consultation view from a ChemistConsultationEntity, copying most of its
 * columns through the Lombok builder. Fields that from() does not copy can be filled in later
 * through the generated setters.
 */
package com.cyralor.onerx.service.chemist.model;

import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

/**
 * Lombok generates getters, setters, equals, hashCode, toString, a builder and both constructors;
 * the builder needs the all-args constructor.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConsultationDetails
{
    private String id;
    private String chemistId;
    private String patientName;
    private Integer patientAge;
    private String patientGender;
    private String patientMobile;
    private Integer specializationId;
    private Integer consultationTypeId;
    private String chiefComplaints;
    /**
     * These primitive booleans are never set by from(), so a mapped instance always starts with
     * both false.
     */
    private boolean deliverToDevice;
    private boolean videoConsultation;
    private String doctorId;
    private String doctorName;
    private String orderId;
    private String prescriptionId;
    private String prescriptionStatus;
    private String status;
    private BigDecimal amountDeducted;
    private BigDecimal patientAmount;
    private String videoConsultationUrl;
    private String fitnessAssessmentId;
    private String fitnessOutcome;
    /**
     * Creation time is a primitive and reads 0 when left unset, while update time is boxed and can
     * stay null.
     */
    private long createTimeMillis;
    private Long updateTimeMillis;

    /**
     * Maps field by field, passing through any nulls the entity holds; a null entity throws
     * NullPointerException on getId(). DeliverToDevice, videoConsultation, doctorName,
     * prescriptionStatus, fitnessAssessmentId and fitnessOutcome are not copied, so they keep
     * builder defaults of false or null.
     */
    public static ConsultationDetails from(final ChemistConsultationEntity chemistConsultationEntity)
    {
        return ConsultationDetails.builder()
                .id(chemistConsultationEntity.getId())
                .chemistId(chemistConsultationEntity.getChemistId())
                .patientName(chemistConsultationEntity.getPatientName())
                .patientAge(chemistConsultationEntity.getPatientAge())
                .patientGender(chemistConsultationEntity.getPatientGender())
                .patientMobile(chemistConsultationEntity.getPatientMobile())
                .specializationId(chemistConsultationEntity.getSpecializationId())
                .consultationTypeId(chemistConsultationEntity.getConsultationTypeId())
                .chiefComplaints(chemistConsultationEntity.getChiefComplaints())
                .doctorId(chemistConsultationEntity.getDoctorId())
                .orderId(chemistConsultationEntity.getOrderId())
                .prescriptionId(chemistConsultationEntity.getPrescriptionId())
                .status(chemistConsultationEntity.getStatus())
                .amountDeducted(chemistConsultationEntity.getAmountDeducted())
                .patientAmount(chemistConsultationEntity.getPatientAmount())
                .videoConsultationUrl(chemistConsultationEntity.getVideoConsultationUrl())
                .createTimeMillis(chemistConsultationEntity.getCreateTimeMillis())
                .updateTimeMillis(chemistConsultationEntity.getUpdateTimeMillis())
                .build();
    }
}

/*
 * JPA entity for one row of the chemist_consultation table. The row ties a consultation to a
 * chemist by chemistId and holds the patient's details, the doctor, device, order and prescription
 * ids, the amounts involved and the wallet transaction id.
 */
package com.cyralor.onerx.service.chemist.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "chemist_consultation")
public class ChemistConsultationEntity {
    /**
     * Money values are BigDecimal, so amounts keep their exact decimal places.
     */
    private java.math.BigDecimal amountDeducted;
    private String chemistId;
    private String chiefComplaints;
    private Integer consultationTypeId;
    private Long createTimeMillis;
    private Boolean deviceDelivered;
    private String deviceId;
    private String doctorId;
    /**
     * The id has no generator, so it must be set before the entity is saved.
     */
    @Id
    private String id;
    private String operatorPhone;
    private String orderId;
    private Integer patientAge;
    private java.math.BigDecimal patientAmount;
    private String patientGender;
    private String patientMobile;
    private String patientName;
    private String pharmacyOrderId;
    private String prescriptionId;
    private Integer specializationId;
    private String status;
    private Long updateTimeMillis;
    private String videoConsultationUrl;
    private Long walletTransactionId;
}

/*
 * Maps patient_document rows, describing one file or URL kept for a patient. It names the file,
 * its type, its group and a description. Each row can point to an appointment through
 * appointment_id and to a prescription through prescription_id. Hibernate fills in the id on save.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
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
@Table(name = "patient_document")
public class PatientDocumentEntity {
    /**
     * Many documents can share one appointment. Unlike DoctorPrescriptionConfigEntity's link, this
     * one is not excluded from toString, equals or hashCode.
     */
    @ManyToOne
    @JoinColumn(name = "appointment_id")
    private com.cyralor.onerx.service.entity.AppointmentEntity appointment;
    private Long createTimeMillis;
    private String description;
    private String documentType;
    private String documentGroupId;
    private String fileName;
    /** Generated: PatientComponent saves documents without giving them an id. */
    @Id
    @javax.persistence.GeneratedValue(generator = "uuid2")
    @org.hibernate.annotations.GenericGenerator(name = "uuid2", strategy = "uuid2")
    private String id;
    private Boolean isUrl;
    private String patientId;
    /**
     * Joined on prescription_id against PrescriptionEntity, whose key is its String id.
     */
    @ManyToOne
    @JoinColumn(name = "prescription_id")
    private PrescriptionEntity prescriptionMaster;
}

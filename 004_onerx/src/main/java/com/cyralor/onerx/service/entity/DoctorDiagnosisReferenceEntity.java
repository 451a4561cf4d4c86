/*
 * Maps a doctor_diagnosis_reference row, pairing a doctor id with a required diagnosis name, to a
 * JPA entity with Lombok-generated accessors and builder.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "doctor_diagnosis_reference")
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DoctorDiagnosisReferenceEntity {
    /**
     * The identity column fills id on insert; as a primitive int it holds 0 before the entity is
     * saved.
     */
    @Id
    @Column(name = "id", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    @Column(name = "doctor_id", nullable = false)
    private String doctorId;

    @Column(name = "diagnosis_name", nullable = false)
    private String diagnosisName;
}

/*
 * Maps one row of the patient_vitals table: a patient's measured vital signs plus appointment and
 * prescription references. Lombok generates accessors, equals, hashCode, toString, a builder and
 * both constructors. The persistence provider fills instances through the no-argument constructor.
 * Each reading has its own column, and vitalJson holds a free-form text payload.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "patient_vitals")
public class PatientVitalsEntity {

    @Id
    @Column(name = "id", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "patient_id")
    private String patientId;

    /**
     * Left out of equals and hashCode, so two vitals records compare only by their own columns.
     */
    @EqualsAndHashCode.Exclude
    @OneToOne
    @JoinColumn(name = "prescription_id")
    private PrescriptionEntity prescriptionMaster;

    @Column(name = "appointment_id")
    private String appointmentId;

    @Column(name = "vital_json", columnDefinition = "TEXT")
    private String vitalJson;

    @Column(name = "weight")
    private Double weight;

    @Column(name = "height")
    private Integer height;

    @Column(name = "bmi")
    private Double bmi;

    @Column(name = "systolic")
    private Integer systolic;

    @Column(name = "diastolic")
    private Integer diastolic;

    @Column(name = "description", columnDefinition = "TEXT")
    private String description;

    @Column(name = "vit_temp")
    private Double vitTemp;

    @Column(name = "pulse")
    private Integer pulse;

    @Column(name = "resp_rate")
    private Integer respRate;

    @Column(name = "spo2")
    private Integer spo2;

    @Column(name = "pain")
    private Integer pain;

    @Column(name = "loucn")
    private Integer levelOfUnconsciousness;

    @Column(name = "urinop")
    private Integer urineOutput;

    @Column(name = "blood_glucose_fast")
    private Integer bloodGlucoseFast;

    @Column(name = "blood_glucose_non_fast")
    private Integer bloodGlucoseNonFast;

    /**
     * A primitive long, so a builder call that never sets it stores 0 instead of null.
     */
    @Column(name = "create_time_millis", nullable = false)
    private long createdTimeMillis;

}

/*
 * Maps a row of patient_preventive_care that links a patient, an appointment and a preventive care
 * item to a prescription, with last-taken and next-due times. Lombok's @Data and @Builder supply
 * the accessors, equality and builder.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity(name = "patient_preventive_care")
@Table(name = "patient_preventive_care")
@AllArgsConstructor
@NoArgsConstructor
@Data
@ToString
@Builder
public class PatientPreventiveCareEntity {

  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.AUTO)
  private Integer id;

  @Column(name = "patient_id")
  private String patientId;

  @Column(name = "appointment_id")
  private String appointmentId;

  @Column(name = "preventive_care_id")
  private int preventiveCareId;

  /**
   * Many of these records can share one prescription, and equals and hashCode leave this link out,
   * so they never call into PrescriptionEntity.
   */
  @ManyToOne
  @JoinColumn(name = "prescription_id")
  @EqualsAndHashCode.Exclude
  private PrescriptionEntity prescriptionMaster;

  /**
   * Both times are nullable Long values named as milliseconds, whereas the primitive
   * preventiveCareId defaults to zero.
   */
  @Column(name = "last_taken")
  private Long lastTakenMillis;

  @Column(name = "next_due")
  private Long nextDueMillis;

  @Column(name = "is_active")
  private Boolean isActive;

}

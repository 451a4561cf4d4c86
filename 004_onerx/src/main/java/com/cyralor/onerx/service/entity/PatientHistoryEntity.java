/*
 * Maps one row of patient_history_details to a JPA entity that holds a patient's medical
 * conditions and allergies as TEXT columns, each split into existing and custom values. Lombok
 * generates the accessors, constructors, builder, equality and toString.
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
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "patient_history_details")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class PatientHistoryEntity {

  @Id
  @Column(name = "id", nullable = false)
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "patient_id")
  private String patientId;

  @Column(name = "existing_medical", columnDefinition = "TEXT")
  private String existingMedicalConditions;

  @Column(name = "custom_medical", columnDefinition = "TEXT")
  private String customMedicalConditions;

  @Column(name = "existing_allergies", columnDefinition = "TEXT")
  private String existingAllergies;

  @Column(name = "custom_allergies", columnDefinition = "TEXT")
  private String customAllergies;

}

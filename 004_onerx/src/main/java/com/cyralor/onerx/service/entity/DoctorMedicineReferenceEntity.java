/*
 * Maps each doctor_medicine_reference row to a medicine entry kept for one doctor id, with
 * optional dosage, frequency, days, preference and comments; Lombok generates accessors, equality,
 * constructors and a builder.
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

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "doctor_medicine_reference")
public class DoctorMedicineReferenceEntity {

	/**
	 * Boxed, so it stays null until the database assigns a key on insert.
	 */
	@Id
	@Column(name = "id", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@Column(name = "doctor_id", nullable = false)
	private String doctorId;

	@Column(name = "medicine_name", nullable = false)
	private String medicineName;

	@Column(name = "medicine_reference_name", columnDefinition="TEXT")
	private String medicineReferenceName;

	/**
	 * JPA queries must use the property name composition, not the column name salt_composition.
	 */
	@Column(name = "salt_composition", columnDefinition="TEXT")
	private String composition;

	@Column(name = "dosage")
	private String dosage;

	@Column(name = "preference")
	private String preference;
	
	@Column(name = "comments")
	private String comments;
	
	/**
	 * Boxed, so a missing day count is stored as NULL rather than 0.
	 */
	@Column(name = "days")
	private Integer days;
	
	@Column(name = "frequency")
	private String frequency;
	
	/**
	 * A builder call that never sets this writes 0 instead of failing the not-null rule.
	 */
	@Column(name = "create_time_millis", nullable = false)
	private long createTimeMillis;

}

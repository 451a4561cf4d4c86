/*
 * Maps each doctor_invest_reference row to an object pairing one doctor id with one investigation
 * string; Lombok generates accessors, equality, constructors and a builder.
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
@Table(name = "doctor_invest_reference")
public class DoctorInvestigationReferenceEntity {

	/**
	 * The database assigns this key on insert; as a primitive int it reads 0 on an unsaved object.
	 */
	@Id
	@Column(name = "id", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	
	@Column(name = "doctor_id", nullable = false)
	private String doctorId;

	@Column(name = "investigation", nullable = false)
	private String investigation;

}

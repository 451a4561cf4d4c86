/*
 * Maps each doctor_languages row, which links one onboarded doctor to one language code; the two
 * columns together form the primary key.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "doctor_languages")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@IdClass(DoctorLanguageId.class)
public class DoctorLanguageEntity {

    @Id
    @Column(name = "onboard_doctor_id", nullable = false)
    private String onboardDoctorId;

    @Id
    @Column(name = "language_code", nullable = false)
    private String languageCode;
}

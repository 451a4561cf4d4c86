/*
 * Composite key class for DoctorLanguageEntity. JPA requires it to be Serializable and compares
 * keys through Lombok's equals and hashCode.
 */
package com.cyralor.onerx.service.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DoctorLanguageId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String onboardDoctorId;
    private String languageCode;
}

/*
 * Maps patients rows, holding name, gender, date of birth, contact details, a group and vendor,
 * and a remote patient id, with who created the row and when.
 */
package com.cyralor.onerx.service.entity;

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
@Table(name = "patients")
public class PatientEntity {
    private String createBy;
    private Long createTimeMillis;
    private Long dobMillis;
    private String gender;
    private String firstName;
    private String groupId;
    /**
     * Not generated here, so a patient has to be given its String id before it is saved.
     */
    @Id
    private String id;
    private String lastName;
    private String phone;
    private String email;
    private String remotePatientId;
    private String vendorId;
}

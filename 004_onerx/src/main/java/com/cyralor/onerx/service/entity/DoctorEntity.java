/*
 * JPA entity for the doctors table, holding a doctor's profile, calling agent details, hold and
 * block limits, leave window and vendor. Its id is a caller-supplied string. The prescription
 * configuration is a one-to-one owned by the config side's doctor field, and every operation on
 * the doctor cascades to it. ReportComponent reads status, the joining and last working day millis
 * and, through the mapper, the vendor. Where the column name differs from the field, @Column names
 * it.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;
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
@Table(name = "doctors")
public class DoctorEntity {
    private String agentId;
    private String agentPassword;
    private String agentUsername;
    private Integer appointmentSlotDurationInMinutes;
    private String bankDetails;
    /**
     * The builder sets FALSE when no value is given.
     */
    @Builder.Default
    private Boolean blockOrder = Boolean.FALSE;
    private String createBy;
    private Long createdTimeMillis;
    private Long delayAfterHoldTimeMillis;
    private String education;
    private String employmentType;
    private Integer experienceSinceYear;
    private String firstName;
    @Id
    private String id;
    /**
     * Stored in joining_date_ms; ReportComponent formats it as the first working day when it is
     * not null.
     */
    @Column(name = "joining_date_ms")
    private Long joiningDateMillis;
    private String kycPhotoUrl;
    private String lastName;
    @Column(name = "last_working_day_ms")
    private Long lastWorkingDayMillis;
    private Long maxBlockTimeMillis;
    private Long maxHoldTimeMillis;
    /**
     * The leave window is kept as two LocalDateTime columns, leave_from and leave_to.
     */
    @Column(name = "leave_from")
    private java.time.LocalDateTime onLeaveFrom;
    @Column(name = "leave_to")
    private java.time.LocalDateTime onLeaveTo;
    private String onboardDoctorId;
    private String phone;
    /**
     * Mapped by the config's doctor field, so the foreign key sits in the config's table. Saving
     * or deleting the doctor does the same to the config.
     */
    @OneToOne(mappedBy = "doctor", cascade = CascadeType.ALL)
    private DoctorPrescriptionConfigEntity prescriptionConfig;
    private String profilePic;
    private Long rxNotificationInterval;
    private Boolean sipEnabled;
    private String speciality;
    /** A new doctor is active and takes orders (DoctorRepository's assignment reads status and block_order). */
    @Builder.Default
    private Boolean status = Boolean.TRUE;
    /**
     * A single string in supported_languages; the mapping does not fix its format.
     */
    @Column(name = "supported_languages")
    private String supportedLanguageCodes;
    private String updateBy;
    private Long updatedTimeMillis;
    private String vendorId;
    private String remoteDoctorId;
    private String middleName;
    private String email;
    private String gender;
    private Long dobMillis;
    @Column(name = "registration_no")
    private String registrationNumber;
    private String hprId;
    /**
     * A primitive, so it is false when unset and never null, unlike the Boolean flags.
     */
    private boolean hprVerified;
    private String clinicName;
    private String clinicAddress;
    private String address;
}

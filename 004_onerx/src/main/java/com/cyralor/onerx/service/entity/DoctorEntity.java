package com.cyralor.onerx.service.entity;

import javax.persistence.CascadeType;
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
    private Object agentId;
    private String agentPassword;
    private String agentUsername;
    private Integer appointmentSlotDurationInMinutes;
    private String bankDetails;
    private Boolean blockOrder;
    private String createBy;
    private Object createdTimeMillis;
    private Long delayAfterHoldTimeMillis;
    private String education;
    private String employmentType;
    private Integer experienceSinceYear;
    private String firstName;
    @Id
    private String id;
    private Long joiningDateMillis;
    private String kycPhotoUrl;
    private String lastName;
    private Long lastWorkingDayMillis;
    private Long maxBlockTimeMillis;
    private Long maxHoldTimeMillis;
    private java.time.LocalDateTime onLeaveFrom;
    private java.time.LocalDateTime onLeaveTo;
    private String onboardDoctorId;
    private String phone;
    @OneToOne(mappedBy = "doctor", cascade = CascadeType.ALL)
    private DoctorPrescriptionConfigEntity prescriptionConfig;
    private String profilePic;
    private Long rxNotificationInterval;
    private Boolean sipEnabled;
    private String speciality;
    private Boolean status;
    private String supportedLanguageCodes;
    private Object updateBy;
    private Long updatedTimeMillis;
    private String vendorId;
}

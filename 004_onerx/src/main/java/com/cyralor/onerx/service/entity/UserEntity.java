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
@Entity(name = "users")
@Table(name = "users")
public class UserEntity {
    private String assignedDoctor;
    private Long createdTimeMillis;
    private String email;
    @Id
    private String id;
    private Long lastPasswordChangeTimeMillis;
    private Boolean mfaEnabled;
    /** Set once the user has confirmed a TOTP code; until then login shows the enrolment QR code. */
    private Boolean mfaEnrolled;
    private String mobile;
    private String name;
    private String password;
    private String roleName;
    private String profilePic;
    private String vendorId;
    private String vendorUid;
}

/*
 * Maps a row of the otps table to a JPA entity holding, per user, three separate sets of
 * one-time-code state (login, email verification, mobile verification), each with a code, a
 * validity value, a resend count and a resend time. Lombok generates accessors, a builder and both
 * constructors.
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

@Entity
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "otps")
public class OtpEntity {

    /** The table numbers the rows itself; a new row keeps 0 until it is saved. */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private int id;

    /**
     * The only column declared not null; the other columns accept null, which the wrapper field
     * types can hold.
     */
    @Column(name = "user_id", nullable = false)
    private String userId;

    @Column(name = "login_otp")
    private String loginOtp;

    @Column(name = "login_otp_validity_millis")
    private Long loginOtpValidityMillis;

    /**
     * Boxed, so a builder that never sets it leaves null, not 0; unboxing it for arithmetic would
     * then throw NullPointerException.
     */
    @Column(name = "login_otp_resend_count")
    private Integer loginOtpResendCount;

    @Column(name = "login_otp_resend_time_millis")
    private Long loginOtpResendTimeMillis;

    @Column(name = "email_verification_otp")
    private String emailVerificationOtp;

    @Column(name = "email_verification_otp_resend_count")
    private Integer emailVerificationOtpResendCount;

    @Column(name = "email_verification_otp_validity_millis")
    private Long emailVerificationOtpValidityMillis;

    @Column(name = "email_verification_otp_resend_time_millis")
    private Long emailVerificationOtpResendTimeMillis;

    @Column(name = "mobile_verification_otp")
    private String mobileVerificationOtp;

    @Column(name = "mobile_verification_otp_validity_millis")
    private Long mobileVerificationOtpValidityMillis;

    @Column(name = "mobile_verification_otp_resend_count")
    private Integer mobileVerificationOtpResendCount;

    @Column(name = "mobile_verification_otp_resend_time_millis")
    private Long mobileVerificationOtpResendTimeMillis;
}

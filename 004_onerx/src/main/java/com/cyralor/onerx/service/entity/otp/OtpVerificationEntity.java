/*
 * Maps otp_verification rows, each one issued one-time code for a user. A row holds the code, its
 * channel, identifier type, purpose and status, metadata, an attempt counter, and created, expiry
 * and verified times in epoch milliseconds.
 */
package com.cyralor.onerx.service.entity.otp;

import com.cyralor.onerx.model.otp.OtpPurpose;
import com.cyralor.onerx.service.constant.NotificationChannelEnum;
import com.cyralor.onerx.service.constant.OtpEnums;
import com.cyralor.onerx.service.constant.OtpStatusEnum;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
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
@Table(name = "otp_verification")
public class OtpVerificationEntity {
    /**
     * A primitive int, so a new row starts at 0 attempts.
     */
    private int attempts;
    /**
     * STRING stores each enum constant's name, so renaming a constant leaves existing rows
     * unreadable, while reordering constants does not affect them.
     */
    @Enumerated(EnumType.STRING)
    private NotificationChannelEnum channel;
    private Long createdAtMillis;
    private Long expiresAtMillis;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Enumerated(EnumType.STRING)
    private OtpEnums identifier;
    private String metadata;
    private String otpCode;
    @Enumerated(EnumType.STRING)
    private OtpPurpose purpose;
    @Enumerated(EnumType.STRING)
    private OtpStatusEnum status;
    private String userId;
    /**
     * A boxed Long, so it can stay null while expiresAtMillis and createdAtMillis are filled.
     */
    private Long verifiedAtMillis;
}

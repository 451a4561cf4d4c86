/*
 * Maps verification_link rows: a token issued for a user and identifier, with a purpose and
 * status, and created, expiry and consumed times in epoch milliseconds.
 */
package com.cyralor.onerx.service.entity.verification;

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
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "verification_link")
public class VerificationLinkEntity {
    private Long consumedAtMillis;
    private Long createdAtMillis;
    private Long expiresAtMillis;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String identifier;
    /**
     * Both enums are stored by constant name (STRING), so renaming a constant leaves existing rows
     * unreadable.
     */
    @javax.persistence.Enumerated(javax.persistence.EnumType.STRING)
    private com.cyralor.onerx.service.constant.VerificationLinkPurpose purpose;
    @javax.persistence.Enumerated(javax.persistence.EnumType.STRING)
    private com.cyralor.onerx.service.constant.VerificationLinkStatus status;
    /**
     * A plain String column with no unique constraint declared in this mapping.
     */
    private String token;
    private String userId;
}

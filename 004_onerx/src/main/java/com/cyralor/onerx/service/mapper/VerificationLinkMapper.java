/*
 * Creates verification link records that start as pending, with creation and expiry times taken
 * from one clock reading.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.service.constant.VerificationLinkPurpose;
import com.cyralor.onerx.service.constant.VerificationLinkStatus;
import com.cyralor.onerx.service.entity.verification.VerificationLinkEntity;

import org.springframework.stereotype.Component;

/**
 * Builds pending verification link entities.
 */
@Component(VerificationLinkMapper.BEAN_NAME)
public class VerificationLinkMapper {

    public VerificationLinkEntity toEntity(String token, String userId, String identifier,
                                           VerificationLinkPurpose purpose, long ttlMillis) {
        // A single timestamp keeps expiry exactly ttlMillis after creation; a ttl of 900000
        // expires the link 15 minutes after it is made.
        long now = System.currentTimeMillis();
        return VerificationLinkEntity.builder()
                .token(token)
                .userId(userId)
                .identifier(identifier)
                .purpose(purpose)
                .status(VerificationLinkStatus.PENDING)
                .createdAtMillis(now)
                .expiresAtMillis(now + ttlMillis)
                .build();
    }

    public static final String BEAN_NAME = "verificationLinkMapper";

}

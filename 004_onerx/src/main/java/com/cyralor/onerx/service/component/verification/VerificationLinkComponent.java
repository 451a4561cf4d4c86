/*
 * Issues random single-use tokens as verification links, emails them, and checks them when they
 * come back. issueAndSendPasswordResetLink and issueAndSendUserActivationLink call issueLink
 * through the proxied self reference, so invalidating older pending links and saving the new one
 * share a transaction, then build a notification carrying the link URL and send it. validateToken
 * checks existence, purpose, status and expiry; callers are expected to call markConsumed once
 * they have acted on the link. A link leaves PENDING by becoming CONSUMED, INVALIDATED (on
 * reissue) or EXPIRED (detected during validation).
 */
package com.cyralor.onerx.service.component.verification;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.constant.VerificationLinkPurpose;
import com.cyralor.onerx.service.constant.VerificationLinkStatus;
import com.cyralor.onerx.service.entity.UserEntity;
import com.cyralor.onerx.service.entity.verification.VerificationLinkEntity;
import com.cyralor.onerx.service.mapper.VerificationLinkMapper;
import com.cyralor.onerx.service.notification.NotificationSender;
import com.cyralor.onerx.service.pojo.BaseNotification;
import com.cyralor.onerx.service.repository.verification.VerificationLinkRepository;

import java.security.SecureRandom;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.thymeleaf.util.StringUtils;

/**
 * Issues and validates single-use verification links for password reset and new-user activation.
 * One pending link is allowed per (user, purpose). Fresh issue invalidates the older ones.
 */
@Component(value = VerificationLinkComponent.BEAN_NAME)
public class VerificationLinkComponent {

    private static final Logger log = LogManager.getLogger(VerificationLinkComponent.class);

    public static final String BEAN_NAME = "verificationLinkComponent";

    /**
     * Lifetimes in milliseconds, read from properties with the defaults shown, and passed to
     * issueLink as ttlMillis.
     */
    @Value("${password.reset.ttl.milliseconds:1800000}")
    private Long PASSWORD_RESET_TTL_MILLIS;

    @Value("${new.user.activation.ttl.milliseconds:604800000}")
    private Long NEW_USER_ACTIVATION_TTL_MILLIS;

    /**
     * 32 random bytes, written as two hex characters each, give a 64-character token.
     */
    private static final int TOKEN_BYTES = 32;
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Resource(name = "verificationLinkRepository")
    private VerificationLinkRepository verificationLinkRepository;

    @Resource(name = "verificationLinkMapper")
    private VerificationLinkMapper verificationLinkMapper;

    @Qualifier("emailSender")
    @Autowired
    private NotificationSender emailSender;

    @Value("${onerx.app.basepath}")
    private String appBasePath;

    /**
     * Proxied reference to this bean, so internal calls to issueLink run in its transaction.
     */
    @Lazy
    @Autowired
    private VerificationLinkComponent self;

    /**
     * Invalidation runs before save, so after commit the new link is the only PENDING one for this
     * user and purpose.
     */
    @Transactional
    public VerificationLinkEntity issueLink(final String userId,
                                            final String identifier,
                                            final VerificationLinkPurpose purpose,
                                            final long ttlMillis) {
        invalidatePending(userId, purpose);
        final String token = generateToken();
        final VerificationLinkEntity entity = verificationLinkMapper.toEntity(token, userId, identifier, purpose, ttlMillis);
        return verificationLinkRepository.save(entity);
    }

    /**
     * Unknown, empty and wrong-purpose tokens all get the same "Invalid link" message. A null
     * purpose skips the purpose check.
     */
    public VerificationLinkEntity validateToken(final String token,
                                                final VerificationLinkPurpose purpose) throws UserInputException {
        if (StringUtils.isEmpty(token)) {
            throw new UserInputException("Invalid link");
        }
        final Optional<VerificationLinkEntity> opt = verificationLinkRepository.findByToken(token);
        if (!opt.isPresent()) {
            throw new UserInputException("Invalid link");
        }
        final VerificationLinkEntity entity = opt.get();
        if (purpose != null && entity.getPurpose() != purpose) {
            throw new UserInputException("Invalid link");
        }
        if (!VerificationLinkStatus.PENDING.equals(entity.getStatus())) {
            throw new UserInputException("Link already used or no longer valid");
        }
        // The comparison is strict, so a link checked at exactly its expiry millisecond still
        // passes. The EXPIRED status is saved before throwing, so later attempts fail on the
        // status check instead.
        if (entity.getExpiresAtMillis() < System.currentTimeMillis()) {
            entity.setStatus(VerificationLinkStatus.EXPIRED);
            verificationLinkRepository.save(entity);
            throw new UserInputException("Link expired. Please request a new one.");
        }
        return entity;
    }

    /**
     * Records when the link was used as well as its status, so a second validateToken on the same
     * token fails the PENDING check.
     */
    @Transactional
    public void markConsumed(final VerificationLinkEntity entity) {
        entity.setStatus(VerificationLinkStatus.CONSUMED);
        entity.setConsumedAtMillis(System.currentTimeMillis());
        verificationLinkRepository.save(entity);
    }

    /**
     * The email goes out only after issueLink returns; with no outer transaction, that means after
     * commit, so a failed send still leaves the new link saved and older ones invalidated.
     */
    public void issueAndSendPasswordResetLink(final UserEntity user) {
        final VerificationLinkEntity entity = self.issueLink(user.getId(), user.getEmail(),
                VerificationLinkPurpose.PASSWORD_RESET, PASSWORD_RESET_TTL_MILLIS);
        emailSender.sendPasswordResetLinkNotification(buildNotification(user, entity));
    }

    public void issueAndSendUserActivationLink(final UserEntity user) {
        final VerificationLinkEntity entity = self.issueLink(user.getId(), user.getEmail(),
                VerificationLinkPurpose.NEW_USER_ACTIVATION, NEW_USER_ACTIVATION_TTL_MILLIS);
        emailSender.sendUserActivationLinkNotification(buildNotification(user, entity));
    }

    /**
     * Fills the recipient fields and the placeholder map (full_name, login_email, link) used in
     * the email body.
     */
    private BaseNotification buildNotification(final UserEntity user, final VerificationLinkEntity entity) {
        final BaseNotification notification = new BaseNotification();
        notification.setTo(user.getEmail());
        notification.setToName(user.getName());
        notification.getEmailData().put("full_name", user.getName());
        notification.getEmailData().put("login_email", user.getEmail());
        notification.getEmailData().put("link", buildLinkUrl(entity.getToken()));
        return notification;
    }

    /**
     * The token goes into the query string unencoded, which works because it contains only
     * lowercase hex characters.
     */
    private String buildLinkUrl(final String token) {
        return appBasePath + "/auth/reset-password?token=" + token;
    }

    /**
     * Changes statuses in memory and writes them with one saveAll, which is skipped when there is
     * nothing pending.
     */
    private void invalidatePending(final String userId, final VerificationLinkPurpose purpose) {
        final List<VerificationLinkEntity> pending = verificationLinkRepository.findAllByUserIdAndPurposeAndStatus(
                userId, purpose, VerificationLinkStatus.PENDING);
        for (VerificationLinkEntity entry : pending) {
            entry.setStatus(VerificationLinkStatus.INVALIDATED);
        }
        if (!pending.isEmpty()) {
            verificationLinkRepository.saveAll(pending);
        }
    }

    private String generateToken() {
        final byte[] bytes = new byte[TOKEN_BYTES];
        SECURE_RANDOM.nextBytes(bytes);
        // The builder is sized to two characters per byte. %02x pads single digits and prints
        // negative bytes as two digits, so byte 10 becomes "0a" and byte -1 becomes "ff".
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

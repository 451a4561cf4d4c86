/*
 * Issues and checks one-time codes for password reset flows, storing each code through the OTP
 * repository. sendOtp enforces a rolling 24-hour send cap and stores a PENDING record with a
 * 10-minute expiry and a channel chosen from the identifier. When that channel is email, it also
 * sends the code. verifyOtp loads the newest PENDING record for the same user, identifier and
 * purpose, checks its expiry and a per-code attempt limit, and returns it on a match. verifyOtp
 * never sets VERIFIED itself, so callers pass the returned record to markOtpVerified.
 */
package com.cyralor.onerx.service.component.otp;

import com.google.gson.Gson;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.authentication.OtpVerificationResponse;
import com.cyralor.onerx.model.otp.OtpPurpose;
import com.cyralor.onerx.service.constant.NotificationChannelEnum;
import com.cyralor.onerx.service.constant.OtpEnums;
import com.cyralor.onerx.service.constant.OtpStatusEnum;
import com.cyralor.onerx.service.entity.otp.OtpVerificationEntity;
import com.cyralor.onerx.service.mapper.notification.NotificationMapper;
import com.cyralor.onerx.service.notification.NotificationSender;
import com.cyralor.onerx.service.pojo.BaseNotification;
import com.cyralor.onerx.service.repository.otp.OtpVerificationRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.Date;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("otpComponent")
public class OTPComponent {

    private static final Logger log = LogManager.getLogger(OTPComponent.class);

    public static final String BEAN_NAME = "otpComponent";


    /**
     * Daily cap on codes per user, identifier and purpose, default 3, read by both sendOtp and
     * verifyOtp.
     */
    @Value("${password.reset.max.attempts:3}")
    private int passwordResetMaxAllowedAttempts;


    @Resource(name = "otpVerificationRepository")
    private OtpVerificationRepository otpVerificationRepository;

    @Resource(name = "notificationMapper")
    private NotificationMapper notificationMapper;

    @Qualifier("emailSender")
    @Autowired
    private NotificationSender emailSender;


    private static final int OTP_LENGTH = 6;
    private static final int EXPIRY_MINUTES = 10;
    /**
     * Per-code limit on comparisons in verifyOtp, separate from the daily send cap above.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Sends an OTP to the given identifier for the given purpose.
     *
     * @param userId     The user for whom OTP is sent
     * @param identifier OTP flow (email or phone password reset), which decides the channel
     * @param purpose    Why OTP is sent
     * @param metadata   Recipient details such as name and email
     * @return Response containing OTP ID.
     */
    public OtpVerificationResponse sendOtp(String userId, OtpEnums identifier, OtpPurpose purpose, Map<String, String> metadata) throws UserInputException {
        // The window starts one day before now; with the default cap of 3, a fourth request inside
        // that window is refused before any code is generated or saved.
        long last24HrMillis = DateTimeUtility.addDaysToMilliseconds(System.currentTimeMillis(), -1);
        long otpsSent = otpVerificationRepository.countByUserIdAndIdentifierAndPurposeAndCreatedAtMillisGreaterThan(userId, identifier, purpose, last24HrMillis);
        if (otpsSent >= passwordResetMaxAllowedAttempts) {
            throw new UserInputException("Max password reset attempt reached. Please try again after 24 hrs.");
        }
        String otp = OneRxUtil.generateNumericOtp(OTP_LENGTH);

        OtpVerificationEntity otpEntity = new OtpVerificationEntity();
        otpEntity.setUserId(userId);
        otpEntity.setOtpCode(otp);
        otpEntity.setPurpose(purpose);
        // The 24-hour count filters on createdAtMillis, so every saved record counts toward the
        // cap whether or not it is later verified.
        otpEntity.setCreatedAtMillis(System.currentTimeMillis());
        otpEntity.setExpiresAtMillis(DateTimeUtility.addMinutesToDate(new Date(), EXPIRY_MINUTES).getTime());
        otpEntity.setStatus(OtpStatusEnum.PENDING);
        otpEntity.setMetadata(new Gson().toJson(metadata));
        otpEntity.setIdentifier(identifier);

        // The identifier picks the channel; an identifier matching neither branch leaves the
        // channel unset, and the dispatch below then rejects it after the entity has already been
        // saved.
        if (OtpEnums.PHONE_PASSWORD_RESET.equals(identifier)) {
            otpEntity.setChannel(NotificationChannelEnum.SMS);
        } else if (OtpEnums.EMAIL_PASSWORD_RESET.equals(identifier)) {
            otpEntity.setChannel(NotificationChannelEnum.EMAIL);
        }
        // The response's identifierId is read from this same entity after the save.
        otpVerificationRepository.save(otpEntity);

        BaseNotification notification = notificationMapper.toBaseNotification(otpEntity);
        notification.setToName(metadata.get("name"));
        // Only the email channel calls a sender here, addressed from the metadata key "email"; an
        // SMS channel passes both checks without a sender call in this method.
        if (NotificationChannelEnum.EMAIL.equals(otpEntity.getChannel())) {
            notification.setTo(metadata.get("email"));
            emailSender.sendForgotPasswordNotification(notification);
        } else if (!NotificationChannelEnum.SMS.equals(otpEntity.getChannel())) {
            throw new UserInputException("Unsupported channel: " + otpEntity.getChannel());
        }
        return OtpVerificationResponse.builder().identifierId(otpEntity.getId()).build();
    }

    /**
     * Verifies if the supplied OTP is valid for given context.
     *
     * @param userName   username/email/phone
     * @param identifier EMAIL_PASSWORD_RESET,PHONE_PASSWORD_RESET
     * @param purpose    purpose the OTP was sent for
     * @param otpCode    otp submitted by user
     * @throws UserInputException on wrong OTP or expired
     */
    public OtpVerificationEntity verifyOtp(String userName, OtpEnums identifier, OtpPurpose purpose, String otpCode) throws UserInputException {
        long last24HrMillis = DateTimeUtility.addDaysToMilliseconds(System.currentTimeMillis(), -1);
        long attemptsDone = otpVerificationRepository.countByUserIdAndIdentifierAndPurposeAndCreatedAtMillisGreaterThan(userName, identifier, purpose, last24HrMillis);

        // sendOtp enforces the cap, so verification is refused only when more OTPs exist in the
        // window than that cap allows.
        if (attemptsDone > passwordResetMaxAllowedAttempts) {
            throw new UserInputException("Max password reset attempt reached. Please try again after 24 hrs.");
        }

        // Only the most recent PENDING record is checked, so issuing a new code leaves older
        // pending codes unreachable through this method.
        Optional<OtpVerificationEntity> otpOpt = otpVerificationRepository.findTopByUserIdAndIdentifierAndPurposeAndStatusOrderByCreatedAtMillisDesc(userName, identifier, purpose, OtpStatusEnum.PENDING);

        if (!otpOpt.isPresent()) {
            throw new UserInputException("OTP not found");
        }


        OtpVerificationEntity otp = otpOpt.get();


        // An expired code is marked EXPIRED and saved before throwing, so later lookups for
        // PENDING records skip it.
        if (otp.getExpiresAtMillis() < System.currentTimeMillis()) {
            otp.setStatus(OtpStatusEnum.EXPIRED);
            otpVerificationRepository.save(otp);
            throw new UserInputException("OTP Expired. Please retry again");
        }

        // The counter is incremented and saved before the code is compared, so a wrong guess still
        // uses an attempt: counts 0 through 4 allow five comparisons, and the sixth call finds 5
        // and expires the record.
        if (otp.getAttempts() >= MAX_ATTEMPTS) {
            otp.setStatus(OtpStatusEnum.EXPIRED);
            otpVerificationRepository.save(otp);
            throw new UserInputException("Max OTP retires reached");
        } else {
            otp.setAttempts(otp.getAttempts() + 1);
            otpVerificationRepository.save(otp);
        }

        // On a match the record is returned still PENDING, carrying the incremented attempt count.
        if (otp.getOtpCode().equals(otpCode)) {
            return otp;
        }

        throw new UserInputException("Wrong Otp Provided");
    }

    /**
     * Mark Otp verified, # WARNING : This method doesn't verify OTP. use
     * <strong>verifyOtp</strong> for that
     *
     * @param otp otp {@link OtpVerificationEntity} entity
     */
    public void markOtpVerified(OtpVerificationEntity otp) {
        // The status change and the timestamp are persisted together in a single save.
        otp.setStatus(OtpStatusEnum.VERIFIED);
        otp.setVerifiedAtMillis(System.currentTimeMillis());
        otpVerificationRepository.save(otp);
    }

}

package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistQrCodeEntity;
import com.cyralor.onerx.service.pojo.Msg91OtpMessage;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Generates, stores, and verifies OTPs sent to chemist's customers
 * before they confirm the chemist they're at. In-memory only;
 * restart invalidates pending OTPs.
 *
 * SMS dispatch goes through Msg91 (Msg91Repository.sendOTP). Disable via
 * "chemist.otp.msg91.enabled=false" in dev to log the OTP instead.
 */
@Component(ChemistOtpComponent.BEAN_NAME)
public class ChemistOtpComponent {

    private static final Logger log = LogManager.getLogger(ChemistOtpComponent.class);
    public static final String BEAN_NAME = "chemistOtpComponent";

    public static final int VALIDITY_IN_MINUTES = 10;
    /**
     * Also the lifetime of a verified token: 10 × 60,000 = 600,000 ms.
     */
    private static final long OTP_TTL_MILLIS = VALIDITY_IN_MINUTES * 60_000L;
    private static final int MAX_ATTEMPTS = 5;
    private static final int MAX_SENDS_PER_WINDOW = 5;       // max 5 sends ...
    /**
     * 15 × 60 × 1,000 = 900,000 ms, measured from the first send of the window.
     */
    private static final long SEND_WINDOW_MILLIS = 15L * 60L * 1_000L; // ... per 15 min
    private static final SecureRandom RAND = new SecureRandom();

    /**
     * Keyed by keyOf(qrToken, mobile), so one record per QR and mobile pair. Resends overwrite the
     * OTP in place.
     */
    private final Map<String, OtpRecord> otpStore = new ConcurrentHashMap<>();
    /** Verified tokens — client holds this token after OTP verify; consumed by consumeOtpToken. */
    private final Map<String, VerifiedToken> verifiedStore = new ConcurrentHashMap<>();
    public static final String MOBILE_VERIFICATION = "mobile verification";

    @Resource(name = "msg91Repository")
    private Msg91Repository msg91Repository;

    @Resource(name = "chemistQrCodeComponent")
    private ChemistQrCodeComponent qrCodeComponent;

    @Resource(name = "chemistComponent")
    private ChemistComponent chemistComponent;

    @Value("${chemist.otp.msg91.template.id:}")
    private String templateId;

    @Value("${chemist.otp.msg91.enabled:true}")
    private boolean msg91Enabled;

    /** Generate a 6-digit OTP, store it, and dispatch via Msg91 (or log in dev). */
    public synchronized void sendOtp(final String qrToken, final String mobile) throws UserInputException {
        if (StringUtils.isBlank(qrToken) || StringUtils.isBlank(mobile)) {
            throw new UserInputException("qrToken and mobile required");
        }
        purgeExpired();
        String key = keyOf(qrToken, mobile);
        OtpRecord existing = otpStore.get(key);
        // Refuses a sixth send while the window is open. Once 15 minutes pass since firstSendAt,
        // the same record is reused with a fresh window.
        if (existing != null
                && existing.sends >= MAX_SENDS_PER_WINDOW
                && System.currentTimeMillis() - existing.firstSendAt < SEND_WINDOW_MILLIS) {
            throw new UserInputException("Too many OTP requests. Try again later.");
        }
        // Zero-padded to six digits, e.g. 4217 becomes "004217". The range is 000000 to 999999.
        String otp = String.format("%06d", RAND.nextInt(1_000_000));
        long now = System.currentTimeMillis();
        OtpRecord rec = existing != null ? existing : new OtpRecord();
        // A new record, or one whose window has lapsed, restarts the count. The increment below
        // then makes it 1.
        if (existing == null || now - rec.firstSendAt >= SEND_WINDOW_MILLIS) {
            // Start a fresh send window
            rec.firstSendAt = now;
            rec.sends = 0;
        }
        rec.otp = otp;
        rec.expiresAt = now + OTP_TTL_MILLIS;
        // Each send issues a new OTP and resets the attempt counter. The earlier OTP stops
        // matching.
        rec.attempts = 0;
        rec.sends = rec.sends + 1;
        // Cache the chemistId at OTP-send time — the QR doesn't change mid-flow,
        // so we don't need to re-resolve it on verify.
        ChemistQrCodeEntity qr = qrCodeComponent.findActiveByToken(qrToken);
        // Null when no active QR matches. getSessionChemistId then rejects the verified token.
        rec.chemistId = qr != null ? qr.getChemistId() : null;
        // Stored before dispatch, so verify works even when sending fails or only logs the OTP.
        otpStore.put(key, rec);
        // Choose WHERE the OTP goes. Chemists with otpRecipientMode=CHEMIST and an
        // owner phone receive it on that phone; all other cases → patient's mobile.
        ChemistEntity chemist = loadChemist(qr);
        String recipient = resolveOtpRecipient(chemist, mobile);
        // WhatsApp needs no template id. Its call is not wrapped, so an exception there reaches
        // the caller with the record already stored.
        if (msg91Enabled && isWhatsappChannel(chemist)) {
            msg91Repository.sendWhatsappForOTP(otp, recipient);
        } else if (msg91Enabled && StringUtils.isNotBlank(templateId)) {
            try {
                msg91Repository.sendOTP(Msg91OtpMessage.builder()
                        .mobile(recipient)
                        .templateId(templateId)
                        .otp(otp)
                        .otpExpiry(VALIDITY_IN_MINUTES)
                        .build());
            } catch (Exception e) {
                // Don't leak SMS failures to the caller; store still has the OTP for verify.
                log.error("Failed to dispatch chemist OTP to {}: {}", recipient, e.getMessage());
            }
        } else {
            // The OTP itself appears in the log whenever neither dispatch path applies.
            log.info("[DEV] Chemist OTP for {} -> {} (msg91 disabled or no template configured)", recipient, otp);
        }
    }

    private String resolveOtpRecipient(final ChemistEntity chemist, final String patientMobile) {
        if (chemist == null) {
            return patientMobile;
        }
        // The mode is compared case-sensitively. A CHEMIST mode with a blank owner phone still
        // goes to the patient.
        if ("CHEMIST".equals(chemist.getOtpRecipientMode()) && StringUtils.isNotBlank(chemist.getOwnerPhone())) {
            return chemist.getOwnerPhone();
        }
        return patientMobile;
    }

    /** Loads the chemist behind the QR code, or null when it can't be resolved. */
    private ChemistEntity loadChemist(final ChemistQrCodeEntity qr) {
        if (qr == null) {
            return null;
        }
        try {
            // Any UserInputException lands here, and the OTP then goes to the patient's mobile.
            return chemistComponent.getRequired(qr.getChemistId());
        } catch (UserInputException e) {
            // Chemist row missing → fall through with patient mobile.
            log.warn("OTP chemist resolution failed; falling back to patient mobile over SMS");
            return null;
        }
    }

    private static boolean isWhatsappChannel(final ChemistEntity chemist) {
        return chemist != null && "WHATSAPP".equals(chemist.getOtpChannel());
    }

    /**
     * Verify the OTP. On success, returns an opaque token scoped to
     * (qrToken, mobile) that the client passes on in later steps.
     */
    public synchronized String verifyOtp(final String qrToken, final String mobile, final String otp) throws UserInputException {
        if (StringUtils.isAnyBlank(qrToken, mobile, otp)) {
            throw new UserInputException("qrToken, mobile and otp required");
        }
        purgeExpired();
        String key = keyOf(qrToken, mobile);
        OtpRecord rec = otpStore.get(key);
        // A record past expiry stays in the store, kept by purgeExpired for send-window tracking,
        // so the explicit expiry check is needed. At exactly expiresAt the OTP is still accepted.
        if (rec == null || rec.expiresAt < System.currentTimeMillis()) {
            throw new UserInputException("OTP expired or not sent");
        }
        // Reached on the sixth try after five wrong ones. The record is dropped, so later verifies
        // report "expired or not sent" until a resend.
        if (rec.attempts >= MAX_ATTEMPTS) {
            otpStore.remove(key);
            throw new UserInputException("Max OTP attempts reached");
        }
        // Counted before the comparison so every wrong guess uses up an attempt. A wrong OTP
        // leaves the record in place.
        rec.attempts = rec.attempts + 1;
        if (!StringUtils.equals(rec.otp, otp)) {
            throw new UserInputException("Invalid OTP");
        }
        // Removed on success so the same OTP cannot be verified twice.
        otpStore.remove(key);
        String token = generateToken();
        VerifiedToken vt = new VerifiedToken();
        vt.qrToken = qrToken;
        vt.mobile = mobile;
        vt.chemistId = rec.chemistId;   // carried from OTP record — no QR resolve needed
        // The token lives 10 minutes from verification, independent of the OTP's own expiry.
        vt.expiresAt = System.currentTimeMillis() + OTP_TTL_MILLIS;
        verifiedStore.put(token, vt);
        return token;
    }

    /**
     * Validate + consume an OTP-verified token. Throws if missing, expired,
     * or not bound to the same (qrToken, mobile).
     */
    public String consumeOtpToken(final String otpToken, final String qrToken, final String mobile)
            throws UserInputException {
        purgeExpired();
        // Removed before any check, so an expired or mismatched token is used up and cannot be
        // presented again.
        VerifiedToken vt = otpToken == null ? null : verifiedStore.remove(otpToken);
        if (vt == null || vt.expiresAt < System.currentTimeMillis()) {
            throw new UserInputException("OTP token expired or invalid. Please retry OTP verification.");
        }
        if (!StringUtils.equals(vt.qrToken, qrToken) || !StringUtils.equals(vt.mobile, mobile)) {
            throw new UserInputException("OTP token does not match this session");
        }
        return vt.mobile;
    }

    /**
     * Non-consuming validation of an OTP-verified token.
     */
    public String validateOtpToken(final String otpToken, final String qrToken, final String mobile)
            throws UserInputException {
        purgeExpired();
        // Read without removal. The token stays usable for consumeOtpToken until it expires.
        VerifiedToken vt = verifiedStore.get(otpToken);
        if (vt == null || vt.expiresAt < System.currentTimeMillis()) {
            throw new UserInputException("OTP token expired or invalid. Please retry OTP verification.");
        }
        if (!StringUtils.equals(vt.qrToken, qrToken) || !StringUtils.equals(vt.mobile, mobile)) {
            throw new UserInputException("OTP token does not match this session");
        }
        return vt.mobile;
    }

    /**
     * Resolve the chemistId from the OTP session.
     */
    public String getSessionChemistId(final String otpToken, final String qrToken, final String mobile)
            throws UserInputException {
        purgeExpired();
        VerifiedToken vt = otpToken == null ? null : verifiedStore.get(otpToken);
        if (vt == null || vt.expiresAt < System.currentTimeMillis()) {
            throw new UserInputException("OTP token expired or invalid. Please retry OTP verification.");
        }
        if (!StringUtils.equals(vt.qrToken, qrToken) || !StringUtils.equals(vt.mobile, mobile)) {
            throw new UserInputException("OTP token does not match this session");
        }
        // Blank when the QR could not be resolved at send time.
        if (StringUtils.isBlank(vt.chemistId)) {
            throw new UserInputException("Session expired. Please rescan the QR code.");
        }
        return vt.chemistId;
    }

    /** TTL in millis of a verified token. */
    public long getOtpTokenTtlMillis() {
        return OTP_TTL_MILLIS;
    }

    /**
     * Runs at the start of every public call, with a linear scan of both maps each time. Iterator
     * removal is allowed on ConcurrentHashMap views.
     */
    private void purgeExpired() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, OtpRecord>> it = otpStore.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, OtpRecord> e = it.next();
            // OTP records outlive expiry by a full send window so the send count survives. For
            // example, a record expiring at T is removed only once now passes T + 15 min.
            if (e.getValue().expiresAt < now - SEND_WINDOW_MILLIS) {
                it.remove();
            }
        }
        Iterator<Map.Entry<String, VerifiedToken>> vit = verifiedStore.entrySet().iterator();
        while (vit.hasNext()) {
            if (vit.next().getValue().expiresAt < now) {
                vit.remove();
            }
        }
    }

    private static String keyOf(final String qrToken, final String mobile) {
        return qrToken + "|" + mobile;
    }

    private static String generateToken() {
        // 32 random bytes encode to 43 URL-safe Base64 characters without padding.
        byte[] b = new byte[32];
        RAND.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /**
     * Per (qrToken, mobile) state for both the current OTP and the resend limit.
     */
    private static final class OtpRecord {
        String otp;
        long expiresAt;
        long firstSendAt;
        int attempts;
        int sends;
        /** Cached chemistId resolved at sendOtp so verify can return it without a QR re-resolve. */
        String chemistId;
    }

    /**
     * Issued by verifyOtp and bound to the qrToken and mobile it was verified for.
     */
    private static final class VerifiedToken {
        String qrToken;
        String mobile;
        long expiresAt;
        /** Carried through OTP verify so the multi-step flow needs no QR re-resolve. */
        String chemistId;
    }
}

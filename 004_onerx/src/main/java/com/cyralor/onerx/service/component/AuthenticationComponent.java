/*
 * Issues sessions through several entry paths, and all of them end in createSession. That method
 * maps a UserEntity to UserDetails and asks AuthenticationRepository for tokens with a chosen
 * lifetime. A password login may stop at a TOTP challenge carrying a short-lived security token,
 * and verifyMfaAndGenerateSessionToken must receive that token before a session is issued. Login
 * OTPs live in one OtpEntity row per user, shared by sendLoginOtp, resendLoginOtp and otpLogin; a
 * code must be sent before it can be verified, and a wrong guess or a successful login clears it.
 * Vendor paths find the vendor by API key and require it to be active. Logout writes the token id
 * to both the blacklist table and the cache.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.authentication.ClientSessionUrl;
import com.cyralor.onerx.model.authentication.CreateClientSessionUrlRequest;
import com.cyralor.onerx.model.authentication.ForgotPasswordLinkRequest;
import com.cyralor.onerx.model.authentication.GenerateTokenRequest;
import com.cyralor.onerx.model.authentication.LoginMfaChallangeResponse;
import com.cyralor.onerx.model.authentication.LoginRequest;
import com.cyralor.onerx.model.authentication.OtpRequest;
import com.cyralor.onerx.model.authentication.OtpVerificationRequest;
import com.cyralor.onerx.model.authentication.OtpVerificationResponse;
import com.cyralor.onerx.model.authentication.RefreshTokenRequest;
import com.cyralor.onerx.model.authentication.Session;
import com.cyralor.onerx.model.otp.OtpPurpose;
import com.cyralor.onerx.model.user.UserDetails;
import com.cyralor.onerx.service.component.otp.OTPComponent;
import com.cyralor.onerx.service.component.verification.VerificationLinkComponent;
import com.cyralor.onerx.service.constant.OtpEnums;
import com.cyralor.onerx.service.constant.VendorPropertiesEnum;
import com.cyralor.onerx.service.entity.BlackListEntity;
import com.cyralor.onerx.service.entity.OtpEntity;
import com.cyralor.onerx.service.entity.UserEntity;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.mapper.UserMapper;
import com.cyralor.onerx.service.pojo.JwtAuthToken;
import com.cyralor.onerx.service.repository.AuthenticationRepository;
import com.cyralor.onerx.service.repository.BlackListTokenRepository;
import com.cyralor.onerx.service.repository.OtpRepository;
import com.cyralor.onerx.service.repository.UserRepository;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;
import com.cyralor.onerx.service.util.AesUtil;
import com.cyralor.onerx.service.util.OneRxUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Sign-in of users (password, OTP, TOTP second factor), of vendors (API key and secret) and of a
 * vendor's users through a vendor session; token refresh and logout.
 */
@Component
public class AuthenticationComponent {

    /**
     * Used only when the MFA QR code cannot be rendered.
     */
    private static final Logger log = LogManager.getLogger(AuthenticationComponent.class);

    /** The challenge name the MFA page sends back with the code. */
    static final String TOTP_CHALLENGE = "SOFTWARE_TOKEN_MFA";

    /**
     * Length of one TOTP time step. totpMatches divides the clock by it, so codes change every 30
     * seconds.
     */
    private static final int TOTP_STEP_SECONDS = 30;

    /**
     * Lifetime in seconds (default 3600, one hour) of sessions from otpLogin, of sessions from
     * generateSessionToken when webSession is false, and of vendor API tokens.
     */
    @Value("${onerx.auth.cookies.id_token.expiry.time:3600}")
    private int idTokenExpiryTimeSeconds;

    /**
     * Lifetime in seconds (default 86400, one day) of web sessions, MFA-verified sessions and
     * sessions a vendor opens for its users.
     */
    @Value("${onerx.auth.sessioncookies.id_token.expiry.time:86400}")
    private int sessionExpiryTimeSeconds;

    /**
     * Seconds the MFA security token from login stays usable. The value is added to the current
     * epoch second, so the default 300 gives the user five minutes to enter the code.
     */
    @Value("${onerx.auth.mfa.security.token.expiry.time:300}")
    private long mfaSecurityTokenExpiryTime;

    /**
     * Milliseconds a one-time client session URL stays valid. The default 30000 is 30 seconds from
     * creation.
     */
    @Value("${onerx.auth.onetime.url.expiry.time.millis:30000}")
    private long oneTimeUrlExpiryMillis;

    /**
     * Milliseconds a login OTP stays valid after it is generated. The default 300000 is five
     * minutes.
     */
    @Value("${onerx.auth.login.otp.validity.millis:300000}")
    private long loginOtpValidityMillis;

    /**
     * How many resends resendLoginOtp allows. With the default 3, the fourth resend is refused.
     */
    @Value("${onerx.auth.login.otp.max.resend:3}")
    private int loginOtpMaxResend;

    /**
     * Prefix of the one-time client session URL. It is joined directly with /auth/client-session,
     * so it should not end in a slash.
     */
    @Value("${onerx.app.basepath}")
    private String appBasePath;

    /**
     * Audience an MFA security token must carry for verifyMfaAndGenerateSessionToken to accept it.
     */
    @Value("${onerx.token.audience}")
    private String audience;

    @Resource(name = UserRepository.BEAN_NAME)
    private UserRepository userRepository;

    @Resource(name = VendorRepository.BEAN_NAME)
    private VendorRepository vendorRepository;

    @Resource(name = AuthenticationRepository.BEAN_NAME)
    private AuthenticationRepository authenticationRepository;

    @Resource(name = BlackListTokenRepository.BEAN_NAME)
    private BlackListTokenRepository blackListTokenRepository;

    @Resource(name = OtpRepository.BEAN_NAME)
    private OtpRepository otpRepository;

    @Resource(name = OTPComponent.BEAN_NAME)
    private OTPComponent otpComponent;

    @Resource(name = VerificationLinkComponent.BEAN_NAME)
    private VerificationLinkComponent verificationLinkComponent;

    @Resource(name = Msg91Repository.BEAN_NAME)
    private Msg91Repository msg91Repository;

    @Resource(name = UserMapper.BEAN_NAME)
    private UserMapper userMapper;

    /**
     * Supplies vendor properties for the MFA decision and holds the in-memory blacklist that
     * markBlackListed feeds.
     */
    @Resource(name = OnerxCacheManager.BEAN_NAME)
    private OnerxCacheManager onerxCacheManager;

    /**
     * Serialises ClientSessionUrl into the JSON that is encrypted into the one-time URL key. One
     * shared instance serves every call.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Checks the password. Returns the TOTP challenge when the second factor applies (the web
     * login of a user whose vendor turned MFA on), null when the caller may issue the session.
     */
    public LoginMfaChallangeResponse login(final LoginRequest loginRequest, final boolean mfaApplicable)
            throws UserInputException, ForbiddenAccessException {
        // Blank fields, an unknown user and a wrong password all give the same message, so the
        // response does not reveal which part failed.
        if (loginRequest == null || StringUtils.isAnyBlank(loginRequest.getUsername(), loginRequest.getPassword())) {
            throw new UserInputException("Invalid username or password.");
        }
        final UserEntity user = findUser(loginRequest.getUsername())
                .orElseThrow(() -> new UserInputException("Invalid username or password."));
        if (!AesUtil.passwordMatches(loginRequest.getPassword(), user.getPassword())) {
            throw new UserInputException("Invalid username or password.");
        }
        // MFA applies only when both conditions hold: the caller marks the login as MFA-eligible,
        // and isMfaRequired finds MFA on for this user and vendor. Otherwise null lets the caller
        // issue the session.
        if (!mfaApplicable || !isMfaRequired(user)) {
            return null;
        }
        // Absolute expiry in epoch seconds. At second 1,000,000 with the default 300, the token
        // expires at 1,000,300.
        final long expiry = Instant.now().getEpochSecond() + mfaSecurityTokenExpiryTime;
        // The enrolment QR code is sent only until a first accepted code sets mfaEnrolled. It may
        // also be null when rendering fails.
        final String qrCode = Boolean.TRUE.equals(user.getMfaEnrolled()) ? null : totpQrCode(user);
        // The second step trusts this security token, not the password, so the token is built for
        // this user id and expiry.
        return new LoginMfaChallangeResponse(authenticationRepository.buildMfaSecurityToken(user.getId(), expiry),
                TOTP_CHALLENGE, qrCode);
    }

    public Session generateSessionToken(final String username, final boolean webSession)
            throws UserInputException, ForbiddenAccessException {
        // Makes no credential check itself. It only finds the user and issues a session.
        final UserEntity user = findUser(username).orElseThrow(() -> new UserInputException("User not found"));
        // Web sessions get the longer lifetime (default one day), and others get the id-token
        // lifetime (default one hour).
        return createSession(user, webSession ? sessionExpiryTimeSeconds : idTokenExpiryTimeSeconds);
    }

    public Session verifyMfaAndGenerateSessionToken(final String securityToken, final String challange,
            final Integer code) throws UserInputException, ForbiddenAccessException {
        // Parsing throws ForbiddenAccessException for an unreadable token, before any of the
        // checks below run.
        final JwtAuthToken token = new JwtAuthToken(securityToken);
        // All three must hold: the token is valid for this audience, it was issued for MFA rather
        // than as a session, and the challenge name is the one login sent.
        if (!token.isValid(audience) || !"mfa".equals(token.getTokenUse()) || !TOTP_CHALLENGE.equals(challange)) {
            throw new ForbiddenAccessException("Invalid or expired security token.");
        }
        // The user is reloaded by the id inside the token, so a user who no longer exists cannot
        // complete MFA.
        final UserEntity user = userRepository.findById(token.getUserId())
                .orElseThrow(() -> new ForbiddenAccessException("Invalid or expired security token."));
        // A missing code is reported the same way as a wrong one. The secret is derived again from
        // the user id, so nothing about it is read from storage.
        if (code == null || !totpMatches(totpSecret(user), code, Instant.now().getEpochSecond())) {
            throw new UserInputException("Invalid verification code.");
        }
        // The first accepted code completes enrolment, and from then on login stops sending the QR
        // code.
        if (!Boolean.TRUE.equals(user.getMfaEnrolled())) {
            user.setMfaEnrolled(Boolean.TRUE);
            userRepository.save(user);
        }
        // MFA sessions always get the web-session lifetime.
        return createSession(user, sessionExpiryTimeSeconds);
    }

    public void sendLoginOtp(final OtpRequest otpRequest) throws UserInputException {
        final UserEntity user = requireUserWithMobile(otpRequest.getUsername());
        // Each user has one OTP row. It is reused when present, so its fields are overwritten
        // rather than duplicated.
        final OtpEntity otp = otpRepository.findByUserId(user.getId()).orElseGet(() -> newOtpRow(user.getId()));
        otp.setLoginOtp(OneRxUtil.generateOtp());
        otp.setLoginOtpValidityMillis(System.currentTimeMillis() + loginOtpValidityMillis);
        // A fresh send restarts the resend budget at zero.
        otp.setLoginOtpResendCount(0);
        otp.setLoginOtpResendTimeMillis(System.currentTimeMillis());
        // The row is saved before the message goes out, so the code the user receives is the one
        // stored for checking.
        otpRepository.save(otp);
        msg91Repository.sendWhatsappForOTP(otp.getLoginOtp(), user.getMobile());
    }

    /**
     * Sends the pending login OTP again (a new one once it expired), at most
     * onerx.auth.login.otp.max.resend times.
     */
    public void resendLoginOtp(final OtpRequest otpRequest) throws UserInputException {
        final UserEntity user = requireUserWithMobile(otpRequest.getUsername());
        final Optional<OtpEntity> existing = otpRepository.findByUserId(user.getId());
        // With no row or no pending code there is nothing to resend, so this behaves as a first
        // send and resets the counter.
        if (!existing.isPresent() || existing.get().getLoginOtp() == null) {
            sendLoginOtp(otpRequest);
            return;
        }
        final OtpEntity otp = existing.get();
        // A null count is treated as zero.
        final int resent = otp.getLoginOtpResendCount() == null ? 0 : otp.getLoginOtpResendCount();
        // With the default 3, counts 0, 1 and 2 pass and are raised to 1, 2 and 3, and the next
        // call fails.
        if (resent >= loginOtpMaxResend) {
            throw new UserInputException("Max OTP resend attempts reached. Please try again later.");
        }
        // A code that is still valid is sent again unchanged and keeps its original expiry. Only
        // an expired code is replaced with a new one and a new validity window.
        if (otp.getLoginOtpValidityMillis() == null || otp.getLoginOtpValidityMillis() < System.currentTimeMillis()) {
            otp.setLoginOtp(OneRxUtil.generateOtp());
            otp.setLoginOtpValidityMillis(System.currentTimeMillis() + loginOtpValidityMillis);
        }
        // The count goes up whether or not the code was replaced.
        otp.setLoginOtpResendCount(resent + 1);
        otp.setLoginOtpResendTimeMillis(System.currentTimeMillis());
        otpRepository.save(otp);
        msg91Repository.sendWhatsappForOTP(otp.getLoginOtp(), user.getMobile());
    }

    public Session otpLogin(final OtpVerificationRequest request) throws UserInputException, SystemException {
        final UserEntity user = findUser(request.getUsername())
                .orElseThrow(() -> new UserInputException("Invalid username or OTP."));
        final OtpEntity otp = otpRepository.findByUserId(user.getId())
                .orElseThrow(() -> new UserInputException("Invalid username or OTP."));
        // No pending code, or one past its validity time, fails before any comparison. The row is
        // left unchanged in this case.
        if (otp.getLoginOtp() == null || otp.getLoginOtpValidityMillis() == null
                || otp.getLoginOtpValidityMillis() < System.currentTimeMillis()) {
            throw new UserInputException("OTP Expired. Please retry again");
        }
        // A wrong code discards the pending one, so each OTP allows a single guess and the user
        // must request another.
        if (!otp.getLoginOtp().equals(request.getOtp().trim())) {
            otp.setLoginOtp(null);
            otp.setLoginOtpValidityMillis(null);
            otpRepository.save(otp);
            throw new UserInputException("Invalid username or OTP.");
        }
        // One use only.
        otp.setLoginOtp(null);
        otp.setLoginOtpValidityMillis(null);
        otpRepository.save(otp);
        // createSession declares ForbiddenAccessException, which this method does not declare, so
        // that exception is rethrown as a SystemException.
        try {
            // OTP logins get the id-token lifetime, one hour by default.
            return createSession(user, idTokenExpiryTimeSeconds);
        } catch (ForbiddenAccessException e) {
            throw new SystemException(e.getMessage(), e);
        }
    }

    public Session refreshTokens(final RefreshTokenRequest request) throws ForbiddenAccessException {
        // The repository checks the refresh token and returns it parsed. The user is then reloaded
        // so the new tokens carry the current user details.
        final JwtAuthToken refreshToken = authenticationRepository.validateRefreshToken(request.getRefreshToken());
        final UserEntity user = userRepository.findById(refreshToken.getUserId())
                .orElseThrow(() -> new ForbiddenAccessException("Invalid refresh token."));
        return authenticationRepository.refreshToken(userMapper.toUserDetails(user), refreshToken);
    }

    /**
     * Blacklists the id token until it expires, in the table (read back at start) and the cache.
     * A missing or unreadable token is ignored.
     */
    public void markBlackListed(final String idToken) {
        if (StringUtils.isBlank(idToken)) {
            return;
        }
        final JwtAuthToken token;
        try {
            // Parsing throws on an unreadable token. That token is dropped without error, so
            // logout never fails because of it.
            token = new JwtAuthToken(idToken);
        } catch (ForbiddenAccessException e) {
            return;
        }
        // Without a token id there is nothing to key the blacklist entry on.
        if (token.getJti() == null) {
            return;
        }
        // The entry goes to the table first and then to the cache, both carrying the token's own
        // expiry.
        blackListTokenRepository.save(new BlackListEntity(token.getJti(), token.getExpiry()));
        onerxCacheManager.addJtiToBlacklistCache(token.getJti(), token.getExpiry());
    }

    public OtpVerificationResponse requestForgotPassword(final OtpVerificationRequest request)
            throws UserInputException, ResourceNotFoundException {
        final UserEntity user = findUser(request.getUsername())
                .orElseThrow(() -> new ResourceNotFoundException("User not found"));
        // The reset code is sent by email, so a user without an email cannot use this path.
        if (StringUtils.isBlank(user.getEmail())) {
            throw new UserInputException("No email registered for this user");
        }
        // The user's name and email go to the OTP component as metadata for the message.
        final Map<String, String> metadata = new HashMap<>();
        metadata.put("name", user.getName());
        metadata.put("email", user.getEmail());
        return otpComponent.sendOtp(user.getId(), OtpEnums.EMAIL_PASSWORD_RESET, OtpPurpose.PASSWORD_RESET, metadata);
    }

    /**
     * Mails a reset link. An unknown user gets the same silent success, so the call tells nothing
     * about which accounts exist.
     */
    public void requestForgotPasswordLink(final ForgotPasswordLinkRequest request) {
        // Users without an email are skipped in the same way as unknown users.
        findUser(request.getUsername()).filter(user -> StringUtils.isNotBlank(user.getEmail()))
                .ifPresent(verificationLinkComponent::issueAndSendPasswordResetLink);
    }

    /**
     * Vendor API sign-in: the API key (the vendor's secret key) names an active vendor, which gets
     * a session token.
     */
    public String generateTokenUsingApiKey(final GenerateTokenRequest request)
            throws UserInputException, ForbiddenAccessException, SystemException {
        if (request == null || StringUtils.isBlank(request.getApiKey())) {
            throw new UserInputException("Api key is required");
        }
        // The key is trimmed before the lookup. An inactive vendor gets the same error as an
        // unknown key.
        final VendorEntity vendor = vendorRepository.findByOnerxApiKey(request.getApiKey().trim())
                .filter(VendorEntity::isActive)
                .orElseThrow(() -> new ForbiddenAccessException("Invalid secret key provided"));
        // Vendor tokens use the id-token lifetime, one hour by default.
        return authenticationRepository.generateSessionTokenForVendor(vendor, idTokenExpiryTimeSeconds);
    }

    /**
     * A vendor opens a session for one of its own users (by id or by the vendor's user id).
     */
    public Session createClientUserSession(final String apiKey, final String userId)
            throws ForbiddenAccessException {
        // The API key is checked before the user id, so a bad key is reported even when the user
        // id is also missing.
        final VendorEntity vendor = vendorRepository.findByOnerxApiKey(apiKey).filter(VendorEntity::isActive)
                .orElseThrow(() -> new ForbiddenAccessException("Invalid api key"));
        if (StringUtils.isBlank(userId)) {
            throw new ForbiddenAccessException("userId is required");
        }
        // The lookup is scoped to this vendor, so a vendor cannot open a session for another
        // vendor's user.
        final UserEntity user = userRepository.findByVendorIdAndUserId(vendor.getId(), userId)
                .orElseThrow(() -> new ForbiddenAccessException("User not found for this vendor"));
        // These sessions get the web-session lifetime.
        return createSession(user, sessionExpiryTimeSeconds);
    }

    /**
     * A short-lived link to /app/auth/client-session that opens the user's session in a browser;
     * the key is the encrypted request, expiring after onerx.auth.onetime.url.expiry.time.millis.
     */
    public String createClientUserSessionOneTimeUrl(final String apiKey, final CreateClientSessionUrlRequest request)
            throws UserInputException, ForbiddenAccessException, SystemException {
        // Here the user id is checked before the key, the reverse of the order in
        // createClientUserSession.
        if (request == null || StringUtils.isBlank(request.getUserId())) {
            throw new UserInputException("userId is required");
        }
        final VendorEntity vendor = vendorRepository.findByOnerxApiKey(apiKey).filter(VendorEntity::isActive)
                .orElseThrow(() -> new ForbiddenAccessException("Invalid api key"));
        // Only the user's existence is checked at this point. A missing user raises
        // UserInputException here, where createClientUserSession raises ForbiddenAccessException.
        if (!userRepository.findByVendorIdAndUserId(vendor.getId(), request.getUserId()).isPresent()) {
            throw new UserInputException("User not found for this vendor");
        }
        // Expiry is an absolute time in milliseconds. Created at 1,000,000 with the default 30000,
        // the URL expires at 1,030,000.
        final ClientSessionUrl url = new ClientSessionUrl(apiKey, request.getRelativeUrl(),
                System.currentTimeMillis() + oneTimeUrlExpiryMillis, request.getUserId());
        try {
            // The key is the encrypted JSON, URL-encoded so it stays one query parameter whatever
            // characters it contains.
            final String key = AesUtil.encrypt(objectMapper.writeValueAsString(url));
            return appBasePath + "/auth/client-session?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8.name());
        } catch (JsonProcessingException | java.io.UnsupportedEncodingException e) {
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException, and
            // both failures are wrapped the same way.
            throw new SystemException("Failed to create session url", e);
        }
    }

    private Session createSession(final UserEntity user, final int expirySeconds) throws ForbiddenAccessException {
        // Every session path passes through here, so a change to how UserDetails is built affects
        // all of them.
        final UserDetails details = userMapper.toUserDetails(user);
        return authenticationRepository.createTokens(details, expirySeconds);
    }

    /** Users sign in with their email or their mobile number. */
    private Optional<UserEntity> findUser(final String username) {
        // Blank input yields no user, and each caller turns that into its own error.
        if (StringUtils.isBlank(username)) {
            return Optional.empty();
        }
        final String name = username.trim();
        // Email is tried first. The mobile lookup runs only when no user has that email.
        final Optional<UserEntity> byEmail = userRepository.findByEmail(name);
        return byEmail.isPresent() ? byEmail : userRepository.findByMobile(name);
    }

    private UserEntity requireUserWithMobile(final String username) throws UserInputException {
        // Shared by both OTP send paths, which need a number to deliver to.
        final UserEntity user = findUser(username).orElseThrow(() -> new UserInputException("User not found"));
        if (StringUtils.isBlank(user.getMobile())) {
            throw new UserInputException("No mobile number registered for this user");
        }
        return user;
    }

    private OtpEntity newOtpRow(final String userId) {
        // Only the user id is set here. The caller fills in the code and times before saving.
        final OtpEntity otp = new OtpEntity();
        otp.setUserId(userId);
        return otp;
    }

    private boolean isMfaRequired(final UserEntity user) {
        // The user's own flag must be set first; otherwise the vendor property is never consulted.
        if (!Boolean.TRUE.equals(user.getMfaEnabled())) {
            return false;
        }
        // Users without a vendor id read the properties stored under ROOT.
        final String vendorId = StringUtils.defaultIfBlank(user.getVendorId(), "ROOT");
        // The cache key joins the vendor id and the property name with @_@. A missing property
        // parses as false, so MFA stays off.
        return Boolean.parseBoolean(onerxCacheManager.getVendorProperty(vendorId + "@_@"
                + VendorPropertiesEnum.MFA_ENABLED.getName()));
    }

    /** The user's TOTP key: derived from the application key and the user id, never stored. */
    private byte[] totpSecret(final UserEntity user) {
        try {
            // HMAC-SHA256 of "totp:" plus the user id, under the application key, gives 32 bytes,
            // and the first 20 are kept for the SHA-1 TOTP. Changing the key that AesUtil.key()
            // returns, or a user's id, changes the secret, and every enrolled authenticator would
            // stop matching.
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(AesUtil.key(), "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(("totp:" + user.getId()).getBytes(StandardCharsets.UTF_8)), 20);
        } catch (GeneralSecurityException e) {
            // Turned into an unchecked exception so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /** RFC 6238 (HMAC-SHA1, 30 s, 6 digits), accepting one step of clock drift either way. */
    static boolean totpMatches(final byte[] secret, final int code, final long epochSeconds) {
        // At epoch second 95 the step is 3, so codes for steps 2, 3 and 4 are accepted. That is
        // roughly 30 seconds either side of now.
        final long step = epochSeconds / TOTP_STEP_SECONDS;
        for (long s = step - 1; s <= step + 1; s++) {
            // The code arrives as an int, so a code shown with a leading zero, such as 012345,
            // compares as 12345 and still matches.
            if (totp(secret, s) == code) {
                return true;
            }
        }
        return false;
    }

    static int totp(final byte[] secret, final long step) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            // The step counter is hashed as an 8-byte big-endian value.
            final byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            // The low four bits of the last hash byte give an offset from 0 to 15. With the
            // 20-byte SHA-1 output, offset plus 3 stays inside the hash.
            final int offset = hash[hash.length - 1] & 0xf;
            // The four bytes starting at the offset form a 31-bit number. Masking the top byte
            // with 0x7f keeps the number non-negative.
            final int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // The last six decimal digits are the code, from 0 to 999999.
            return binary % 1_000_000;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The enrolment QR code (an otpauth URI) as a PNG data URL for the MFA page. */
    private String totpQrCode(final UserEntity user) {
        // The label falls back to the user id when the user has no email.
        final String label = StringUtils.defaultIfBlank(user.getEmail(), user.getId());
        // The secret is Base32 encoded with any = padding removed.
        final String uri = "otpauth://totp/1Rx:" + label + "?secret="
                + new Base32().encodeAsString(totpSecret(user)).replace("=", "") + "&issuer=1Rx";
        // Rendered as a 240 by 240 PNG and inlined as a data URL, so the page needs no separate
        // image request.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(uri, BarcodeFormat.QR_CODE, 240, 240), "PNG", out);
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            log.error("Failed to render the MFA QR code", e);
            // Returning null lets login still send the MFA challenge, just without a QR code.
            return null;
        }
    }
}

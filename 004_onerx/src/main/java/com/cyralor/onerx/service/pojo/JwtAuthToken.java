/*
 * Creates and reads HS256 JSON web tokens signed with the key returned by AesUtil.key(). The
 * public creating constructors assemble claims through base() and hand them to the private
 * constructor, which encodes header and body and signs them. The parsing constructor splits a
 * received token, decodes its claims and records whether the signature matches, so claims stay
 * readable even when isValid rejects the token. Getters read claims directly, giving null or 0
 * when one is absent.
 */
package com.cyralor.onerx.service.pojo;

import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.service.util.AesUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A signed (HS256) JSON web token: the session's id, refresh and MFA tokens.
 */
public class JwtAuthToken {

    /**
     * URL-safe Base64 without padding, the encoding of all three token parts; parsing uses the
     * matching URL decoder.
     */
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();

    private final JSONObject claims;

    private final String token;

    /**
     * True for tokens built here; for parsed ones, the outcome of the signature comparison.
     */
    private final boolean signatureValid;

    /**
     * Reads a token. One that is not a token at all is refused here; a wrongly signed one is kept
     * but is never valid.
     */
    public JwtAuthToken(final String token) throws ForbiddenAccessException {
        // Any runtime failure inside, such as a null token, bad Base64 or a body that is not JSON,
        // becomes the same ForbiddenAccessException.
        try {
            final String[] parts = token.split("\\.");
            if (parts.length != 3) {
                throw new ForbiddenAccessException("Invalid token.");
            }
            this.claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            // The signature is recomputed over the received header and body text and compared with
            // MessageDigest.isEqual, whose time does not depend on where the bytes first differ.
            this.signatureValid = MessageDigest.isEqual(
                    sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8),
                    parts[2].getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new ForbiddenAccessException("Invalid token.");
        }
        this.token = token;
    }

    public JwtAuthToken(final String userId, final JSONArray aud, final long expiry, final String roleId,
            final String vendorId, final String vendorUid, final String doctorId, final boolean refresh,
            final String name, final String roleName) {
        // Optional claims go through nul() so they appear as JSON null when absent; token_use is
        // "refresh" or "id".
        this(base(userId, aud, expiry).put("token_use", refresh ? "refresh" : "id").put("role_id", nul(roleId))
                .put("vendor_id", nul(vendorId)).put("vendor_uid", nul(vendorUid)).put("doctor_id", nul(doctorId))
                .put("name", nul(name)).put("role_name", nul(roleName)));
    }

    public JwtAuthToken(final String userId, final JSONArray aud, final long expiry) {
        // An MFA token carries only the base claims plus token_use, no role or vendor data.
        this(base(userId, aud, expiry).put("token_use", "mfa"));
    }

    private JwtAuthToken(final JSONObject claims) {
        String header = ENCODER.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = ENCODER.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        this.claims = claims;
        this.token = header + "." + body + "." + sign(header + "." + body);
        this.signatureValid = true;
    }

    /**
     * iat is in epoch seconds and isValid compares exp with epoch seconds, so the caller's expiry
     * must use seconds; jti is a fresh random UUID per token.
     */
    private static JSONObject base(final String userId, final JSONArray aud, final long expiry) {
        return new JSONObject().put("sub", userId).put("aud", aud).put("exp", expiry)
                .put("iat", Instant.now().getEpochSecond()).put("jti", UUID.randomUUID().toString());
    }

    /**
     * org.json's put removes a key given plain null, so JSONObject.NULL keeps the key present in
     * the body.
     */
    private static Object nul(final String value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Creates a new Mac per call; a missing algorithm or unusable key surfaces as
     * IllegalStateException.
     */
    private static String sign(final String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(AesUtil.key(), "HmacSHA256"));
            return ENCODER.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signed by this server, not expired, and made for the given audience.
     */
    public boolean isValid(final String audience) {
        // A missing exp reads as 0, so such a token never passes; a token is still valid during
        // the very second equal to its exp.
        if (!signatureValid || claims.optLong("exp", 0) < Instant.now().getEpochSecond()) {
            return false;
        }
        // aud may be an array, matched when any entry equals the audience, or a single string
        // compared directly.
        JSONArray aud = claims.optJSONArray("aud");
        if (aud == null) {
            return audience.equals(claims.optString("aud", null));
        }
        for (int i = 0; i < aud.length(); i++) {
            if (audience.equals(aud.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public String getTokenUse() {
        return claims.optString("token_use", null);
    }

    public String getJti() {
        return claims.optString("jti", null);
    }

    public long getExpiry() {
        return claims.optLong("exp", 0);
    }

    public String getUserId() {
        return claims.optString("sub", null);
    }

    public AuthenticatedUser getTokenData() {
        return AuthenticatedUser.builder().userId(getUserId()).roleId(str("role_id")).vendorId(str("vendor_id"))
                .vendorUid(str("vendor_uid")).doctorId(str("doctor_id")).name(str("name")).roleName(str("role_name"))
                .build();
    }

    private String str(final String key) {
        // isNull is also true for an absent key, so both missing and JSON-null claims give null.
        return claims.isNull(key) ? null : claims.optString(key, null);
    }

    @Override
    public String toString() {
        return token;
    }
}

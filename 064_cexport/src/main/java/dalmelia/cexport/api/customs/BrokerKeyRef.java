/*
 * Turns a raw broker key into a public reference: SHA-256 over a fixed salt plus the trimmed key,
 * truncated and prefixed with bk_. matches accepts either that reference or the raw key.
 */
package dalmelia.cexport.api.customs;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * 관세사 식별자 공개용 참조값.
 * 원시 관세사 키 대신 해시 ref를 부여한다.
 */
public final class BrokerKeyRef {

    private static final String PREFIX = "bk_";
    private static final String SALT = "dalmelia-broker-ref:";

    private BrokerKeyRef() {}

    public static String of(String brokerKey) {
        // Null or blank keys give null instead of a reference.
        if (brokerKey == null || brokerKey.isBlank()) return null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((SALT + brokerKey.trim()).getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 digest bytes are encoded, so the result is bk_ plus 32
            // lowercase hex characters, 35 in all.
            String hex = HexFormat.of().formatHex(digest, 0, 16); // 32 hex chars
            return PREFIX + hex;
        } catch (NoSuchAlgorithmException e) {
            throw new BusinessException(ErrorCode.INTERNAL_ERROR,
                    "관세사 식별자 계산에 실패했습니다.", e);
        }
    }

    public static boolean matches(String refOrKey, String brokerKey) {
        if (refOrKey == null || refOrKey.isBlank()
                || brokerKey == null || brokerKey.isBlank()) {
            return false;
        }
        String value = refOrKey.trim();
        // After trimming, the reference must match exactly, while the raw key is compared ignoring
        // case.
        return value.equals(of(brokerKey)) || value.equalsIgnoreCase(brokerKey.trim());
    }
}

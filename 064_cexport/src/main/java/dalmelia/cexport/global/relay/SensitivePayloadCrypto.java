/*
 * Turns a PEM public key into a Java PublicKey: it strips the armour lines and whitespace,
 * Base64-decodes the rest as X.509 SubjectPublicKeyInfo DER, and tries RSA before EC.
 */
package dalmelia.cexport.global.relay;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/** 릴레이 민감 페이로드용 키 처리 — 수신자 공개키(PEM, X.509 SubjectPublicKeyInfo) 파싱. */
public final class SensitivePayloadCrypto {

    private SensitivePayloadCrypto() {
    }

    /** "-----BEGIN PUBLIC KEY-----" PEM 을 RSA(또는 EC) 공개키로. */
    public static PublicKey parsePemPublicKey(String pem) throws GeneralSecurityException {
        // The basic Base64 decoder rejects line breaks, so every whitespace character is removed
        // once the BEGIN/END lines are gone.
        String body = pem.replaceAll("-----(BEGIN|END) [A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der;
        try {
            der = Base64.getDecoder().decode(body);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("PEM 본문이 Base64 가 아닙니다.", e);
        }
        X509EncodedKeySpec spec = new X509EncodedKeySpec(der);
        // When the RSA factory rejects the spec, EC is tried; if EC fails too, its exception
        // reaches the caller.
        try {
            return KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (GeneralSecurityException rsaFailed) {
            return KeyFactory.getInstance("EC").generatePublic(spec);
        }
    }
}

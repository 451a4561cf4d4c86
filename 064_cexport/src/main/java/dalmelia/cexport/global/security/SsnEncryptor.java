/*
 * JPA attribute converter that encrypts a string column on write and decrypts it on read with AES
 * in GCM mode. It uses one key, read at construction, and a fresh random IV for each write.
 */
package dalmelia.cexport.global.security;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 주민등록번호 컬럼 암호화 — AES-256-GCM, 키는 app.security.ssn-encryption-key (Base64 32바이트).
 * 저장 형식: Base64(IV 12바이트 + 암호문). 키를 잃으면 저장된 값은 복호화할 수 없다.
 */
@Converter
@Component
public class SsnEncryptor implements AttributeConverter<String, String> {

    /**
     * 12 bytes is the standard GCM nonce size; doFinal appends the 128-bit tag to the ciphertext.
     */
    private static final int IV_LEN = 12;
    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public SsnEncryptor(@Value("${app.security.ssn-encryption-key}") String base64Key) {
        byte[] raw = Base64.getDecoder().decode(base64Key.trim());
        // Any AES key length is accepted, not only 32 bytes; any other length stops startup.
        if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
            throw new IllegalStateException("app.security.ssn-encryption-key 는 Base64 AES 키(16/24/32바이트)여야 합니다.");
        }
        this.key = new SecretKeySpec(raw, "AES");
    }

    @Override
    public String convertToDatabaseColumn(String plain) {
        // Null and empty values pass through unchanged, so an empty value is stored as empty
        // rather than as ciphertext.
        if (plain == null || plain.isEmpty()) return plain;
        try {
            byte[] iv = new byte[IV_LEN];
            // A fresh IV per call means two encryptions of the same number differ, so the stored
            // column cannot be searched by equality.
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] enc = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // For example, "900101-1234567" is 14 bytes; adding a 16-byte tag and the 12-byte IV
            // gives 42 bytes, which Base64 turns into 56 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LEN + enc.length).put(iv).put(enc).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SSN 암호화 실패", e);
        }
    }

    @Override
    public String convertToEntityAttribute(String stored) {
        if (stored == null || stored.isEmpty()) return stored;
        try {
            byte[] all = Base64.getDecoder().decode(stored);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, all, 0, IV_LEN));
            return new String(c.doFinal(all, IV_LEN, all.length - IV_LEN), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Invalid Base64, a value shorter than the IV, and a failed tag check from a wrong key
            // or altered data all arrive here as IllegalStateException.
            throw new IllegalStateException("SSN 복호화 실패 — 암호화 키가 바뀌었거나 값이 손상되었습니다.", e);
        }
    }
}

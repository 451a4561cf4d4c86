package com.vallalor.loom.common.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM for short values the app hands to a client and takes back, such as a chat session
 * id bound to one flow-edit session. The encrypted form is the 12-byte random nonce followed by
 * the ciphertext and its 16-byte tag, so a changed or foreign token fails to decrypt.
 */
public final class EncryptionUtils {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptionUtils() {
    }

    /** A 256-bit key derived from the secret (its SHA-256 digest); the same secret gives the same key. */
    public static SecretKey createAES256Key(String secret) throws GeneralSecurityException {
        if (secret == null || secret.isEmpty()) {
            throw new GeneralSecurityException("No secret to derive a key from");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    public static byte[] encryptAES256GCMWithNonce(String plainText, SecretKey key) throws GeneralSecurityException {
        byte[] nonce = new byte[NONCE_LENGTH];
        RANDOM.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, nonce));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] result = Arrays.copyOf(nonce, NONCE_LENGTH + cipherText.length);
        System.arraycopy(cipherText, 0, result, NONCE_LENGTH, cipherText.length);
        return result;
    }

    public static String decryptAES256GCMWithNonce(byte[] encrypted, SecretKey key) throws GeneralSecurityException {
        if (encrypted == null || encrypted.length <= NONCE_LENGTH) {
            throw new GeneralSecurityException("Encrypted value is too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, encrypted, 0, NONCE_LENGTH));
        byte[] plain = cipher.doFinal(encrypted, NONCE_LENGTH, encrypted.length - NONCE_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}

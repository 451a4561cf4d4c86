/*
 * Static helpers over one shared AES key: reversible AES-GCM encryption, HMAC-SHA256 hex
 * signatures, and PBKDF2 password hashes. The key starts out derived from the same text as the
 * property default. Spring replaces it at startup through setSecret, and encrypt and decrypt read
 * the static field on every call, so they use whichever key was set last. Password checks accept
 * two formats: the prefixed PBKDF2 format made by hashPassword, and older values made by encrypt,
 * which are decrypted and compared.
 */
package com.cyralor.onerx.service.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * AES-GCM encryption of stored secrets, HMAC-SHA256 signatures and salted PBKDF2 hashes of user
 * passwords. The key is derived from {@code onerx.aes.secret}; a value encrypted under one secret
 * can only be read under the same.
 */
@Component
public class AesUtil {

    /**
     * A 12-byte GCM nonce is written in front of every ciphertext, and decrypt splits the input at
     * the same count.
     */
    private static final int IV_LENGTH = 12;

    /**
     * Marks a stored value as a hash from hashPassword. Any other value is treated by
     * passwordMatches as an encrypt output.
     */
    private static final String PASSWORD_HASH_PREFIX = "pbkdf2_sha256$";

    /**
     * The count is written into every hash. Changing it affects only new hashes, because old ones
     * are checked with their own stored count.
     */
    private static final int PASSWORD_HASH_ITERATIONS = 210000;

    /**
     * Static and volatile, so static callers on any thread see the key from the last setSecret.
     * Before Spring calls it, the key comes from the same text as the property default.
     */
    private static volatile byte[] key = deriveKey("onerx-local-secret");

    /**
     * Spring calls this on the component bean with the property value, or the default when the
     * property is unset. The key is static, so every caller in the JVM switches to it.
     */
    @Value("${onerx.aes.secret:onerx-local-secret}")
    public void setSecret(final String secret) {
        key = deriveKey(secret);
    }

    static byte[] deriveKey(final String secret) {
        try {
            // SHA-256 gives 32 bytes and the first 16 are kept, which makes an AES-128 key. The
            // same secret always yields the same key; a null secret throws a NullPointerException.
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] key() {
        // Returns a copy, so a caller cannot change the shared key through the returned array.
        return key.clone();
    }

    public static String encrypt(final String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call makes the same text encrypt differently every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // The output is the IV, then the ciphertext, then the 16-byte tag, all in Base64. For
            // example, a 5-byte text gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * Reads a value made by {@link #encrypt(String)}; a value that is not such a text is returned as is.
     */
    public static String decrypt(final String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] in = Base64.getDecoder().decode(cipherText);
            // Input of 12 bytes or less cannot hold an IV plus data, so it is returned unchanged.
            if (in.length <= IV_LENGTH) {
                return cipherText;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return cipherText;
        }
    }

    /**
     * The secret's UTF-8 bytes are the HMAC key directly. The result is 64 lowercase hex
     * characters. A null secret or payload throws a NullPointerException.
     */
    public static String computeHash(final String secret, final String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A negative byte is formatted as its unsigned value, so -1 gives "ff". Every byte
                // yields exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean hashIsValid(final String secret, final String payload, final String hash) {
        // Compares in constant time, and the comparison is case-sensitive: an uppercase hex
        // signature does not match. A null hash gives false.
        return hash != null && MessageDigest.isEqual(computeHash(secret, payload).getBytes(StandardCharsets.UTF_8),
                hash.getBytes(StandardCharsets.UTF_8));
    }

    /** A one-way salted hash of the password: {@code pbkdf2_sha256$iterations$salt$hash}, Base64 parts. */
    public static String hashPassword(final String password) {
        // A new 16-byte salt for each password, so equal passwords store different hashes.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // The result looks like "pbkdf2_sha256$210000$" followed by a 24-character salt, "$", and
        // a 44-character hash, since 16 and 32 bytes encode to 24 and 44 Base64 characters.
        return PASSWORD_HASH_PREFIX + PASSWORD_HASH_ITERATIONS + "$" + Base64.getEncoder().encodeToString(salt) + "$"
                + Base64.getEncoder().encodeToString(pbkdf2(password, salt, PASSWORD_HASH_ITERATIONS));
    }

    /**
     * Whether the password is the one stored: a hash made by {@link #hashPassword(String)}, or a value
     * stored before passwords were hashed, encrypted by {@link #encrypt(String)}.
     */
    public static boolean passwordMatches(final String password, final String stored) {
        if (password == null || stored == null) {
            return false;
        }
        // For a value without the prefix, the stored text is decrypted and compared byte for byte
        // with the password.
        if (!stored.startsWith(PASSWORD_HASH_PREFIX)) {
            return MessageDigest.isEqual(decrypt(stored).getBytes(StandardCharsets.UTF_8),
                    password.getBytes(StandardCharsets.UTF_8));
        }
        // What follows the prefix is split into iterations, salt and hash. For example,
        // "210000$s$h" gives ["210000", "s", "h"].
        String[] parts = stored.substring(PASSWORD_HASH_PREFIX.length()).split("\\$");
        try {
            // Anything other than three parts gives false. The iteration count comes from the
            // stored value. A non-numeric count (NumberFormatException) or a bad Base64 part is an
            // IllegalArgumentException and also gives false.
            return parts.length == 3 && MessageDigest.isEqual(Base64.getDecoder().decode(parts[2]),
                    pbkdf2(password, Base64.getDecoder().decode(parts[1]), Integer.parseInt(parts[0])));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Derives 256 bits, which is 32 bytes, the same length as the hash that hashPassword stores. A
     * null password throws a NullPointerException.
     */
    private static byte[] pbkdf2(final String password, final byte[] salt, final int iterations) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

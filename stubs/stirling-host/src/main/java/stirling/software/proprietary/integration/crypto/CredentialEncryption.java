package stirling.software.proprietary.integration.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the host's credential encryption: AES-GCM under the key in the system property
 * {@code stirling.credential-key} (Base64 of 32 bytes), or a key made for this run when none is set.
 */
public final class CredentialEncryption {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int IV_BYTES = 12;
    private static volatile SecretKeySpec key;

    private CredentialEncryption() {}

    public static byte[] encryptBytes(byte[] plain) {
        try {
            byte[] iv = new byte[IV_BYTES];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            return ByteBuffer.allocate(IV_BYTES + sealed.length).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    /** Throws IllegalArgumentException when the data was not sealed under this key. */
    public static byte[] decryptBytes(byte[] sealed) {
        if (sealed.length <= IV_BYTES) {
            throw new IllegalArgumentException("not an encrypted value");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, sealed, 0, IV_BYTES));
            return cipher.doFinal(sealed, IV_BYTES, sealed.length - IV_BYTES);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("the value could not be decrypted", e);
        }
    }

    private static SecretKeySpec key() {
        if (key == null) {
            synchronized (CredentialEncryption.class) {
                if (key == null) {
                    String configured = System.getProperty("stirling.credential-key");
                    byte[] bytes = new byte[32];
                    if (configured != null && !configured.isBlank()) {
                        bytes = Base64.getDecoder().decode(configured.trim());
                    } else {
                        RANDOM.nextBytes(bytes);
                    }
                    key = new SecretKeySpec(bytes, "AES");
                }
            }
        }
        return key;
    }
}

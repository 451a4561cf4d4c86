package acme;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.zenrano.xcommon.crypto.ISymmetricCipher;

/**
 * The cipher of the passwords kept in the settings files: AES-GCM, the key derived (SHA-256) from the
 * system property zenrano.cipher.key (default "zenrano"). encrypt gives the Base64 text of IV and
 * cipher text as bytes, the form stored in the files; decrypt takes that text and gives the plain
 * bytes (empty when the text is not one of its own). Run it with a password to print its stored form.
 */
public class CipherImplementation implements ISymmetricCipher {

	private static final int IV_LENGTH = 12;

	private static SecretKeySpec key() throws Exception {
		String passphrase = System.getProperty("zenrano.cipher.key", "zenrano");
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	@Override
	public byte[] encrypt(String toEncrypt) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(toEncrypt.getBytes(StandardCharsets.UTF_8));
			byte[] all = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, all, IV_LENGTH, sealed.length);
			return Base64.getEncoder().encodeToString(all).getBytes(StandardCharsets.US_ASCII);
		} catch (Exception e) {
			throw new IllegalStateException("couldn't encrypt: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] decrypt(String toDecrypt) {
		try {
			byte[] all = Base64.getDecoder().decode(toDecrypt.trim());
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
			return cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static void main(String[] args) {
		System.out.println(new String(new CipherImplementation().encrypt(args[0]), StandardCharsets.US_ASCII));
	}
}

package com.vallalor.loom.common;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Utility class to compute certificate thumbprints */
public class CertificateUtils {
  private static Logger logger = LoggerFactory.getLogger(CertificateUtils.class);
  private static final String THUMBPRINT_ALGORITHM = "SHA-256";
  private static final String THUMBPRINT_PREFIX = "sha256/";

  /**
   * Writes a string to a temp file on disk. The file is deleted when the JVM exits.
   *
   * @param payload
   * @param filePath
   * @return true on success, false if no file path is given
   */
  public static boolean writeStringToTempFile(String payload, String filePath) {
    if (Strings.isNullOrEmpty(filePath)) {
      return false;
    }
    Path thePath = Paths.get(filePath);
    File tempFile = thePath.toFile();
    tempFile.deleteOnExit();
    try {
      Files.write(thePath, payload.getBytes());
      return true;
    } catch (IOException exception) {
      throw new RuntimeException("Unable to write payload to temp file.", exception);
    }
  }

  /**
   * Computes SHA256 thumbprint of a certificate
   *
   * @param certificate
   * @return the thumbprint, or null if it could not be computed
   */
  public static String computeCertificateThumbprint(final Certificate certificate) {
    String certificateThumbprint = null;
    try {
      certificateThumbprint =
          CertificateUtils.THUMBPRINT_PREFIX
              + Base64.getEncoder()
                  .encodeToString(
                      MessageDigest.getInstance(THUMBPRINT_ALGORITHM)
                          .digest(certificate.getEncoded()));
    } catch (CertificateEncodingException | NoSuchAlgorithmException exception) {
      // thumbprint is null
      logger.error("Unable to compute certificate thumbprint.", exception);
    }

    return certificateThumbprint;
  }

  /**
   * Computes the thumbprint of a certificate in a key store
   *
   * @param keyStoreFilePath - Path to the key store
   * @param alias
   * @param keyStorePassword
   * @return the thumbprint
   */
  public static String computeCertificateThumbprint(
      final String keyStoreFilePath, final String alias, final String keyStorePassword) {
    KeyStore keyStore = getKeyStore(keyStoreFilePath, keyStorePassword);
    Certificate certificate = getCertificate(keyStore, alias);
    String certificateThumbprint = computeCertificateThumbprint(certificate);

    if (Strings.isNullOrEmpty(certificateThumbprint)) {
      throw new RuntimeException("Unable to generate certificate thumbprint.");
    }

    return certificateThumbprint;
  }

  public static KeyStore getKeyStore(final String keyStorePath, final String keyStorePassword) {
    try {
      KeyStore keyStore = KeyStore.getInstance("JKS");
      try (FileInputStream keyStoreStream = new FileInputStream(keyStorePath)) {
        keyStore.load(keyStoreStream, keyStorePassword.toCharArray());
      }
      return keyStore;
    } catch (IOException
        | KeyStoreException
        | SecurityException
        | NoSuchAlgorithmException
        | CertificateException exception) {
      throw new RuntimeException("Unable to access keystore at " + keyStorePath, exception);
    }
  }

  public static Certificate getCertificate(final KeyStore keyStore, final String alias) {
    try {
      if (!keyStore.containsAlias(alias)) {
        throw new RuntimeException("Key store does not contain a key with alias " + alias);
      }

      return keyStore.getCertificate(alias);

    } catch (KeyStoreException exception) {
      throw new RuntimeException("The key store has not been initialized.", exception);
    }
  }
}

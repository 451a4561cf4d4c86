/*
 * Generates a fresh RSA key pair and a self-signed X.509 certificate for it, then packages them as
 * a PEM string, a thumbprint, and PKCS12 and JKS key stores that share one random password and one
 * alias. generate() runs the steps in a fixed order: key pair, certificate, thumbprint, password,
 * the two stores, then PEM. It returns null as soon as a helper logs a failure and returns null.
 * The resulting instance only hands back these values. Its write methods copy them into files
 * under the shared TempFileProvider, which are removed on normal JVM exit.
 */
package com.vallalor.loom.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.internal.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfSignedCertificate {
  private static final Logger logger = LoggerFactory.getLogger(SelfSignedCertificate.class);

  private static final String KEY_FACTORY_ALGORITHM = "RSA";
  private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
  private static final String PKCS12_KEYSTORE_TYPE = "pkcs12";
  private static final String JKS_KEYSTORE_TYPE = "jks";
  /**
   * Counted in days, because getCertificate adds Duration.ofDays of this value to the start time,
   * so a certificate made now expires 365 days later.
   */
  private static final long KEY_VALIDITY_SPAN = 365;
  private static final String CERTIFICATE_SUBJECT = "CN=localhost";
  /**
   * Name of the single private key entry written into both key stores; getKeyAlias exposes it so
   * callers can look the entry up.
   */
  private static final String KEY_ALIAS = "alias";
  /**
   * With the 62-character alphabet below, 43 independent uniform picks give 62^43 possible
   * passwords, roughly 256 bits.
   */
  private static final int PASSWORD_LENGTH = 43;

  private static final String PASSWORD_CHARACTERS =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  private final String password;
  private final String certificate;
  private final String thumbprint;
  /**
   * Serialized key store bytes. The getters return this array itself rather than a copy, so
   * changes made through them also reach later temp-file writes.
   */
  private final byte[] p12TrustStore;
  private final byte[] jksTrustStore;

  private SelfSignedCertificate(
      String password,
      String certificate,
      String thumbprint,
      byte[] p12TrustStore,
      byte[] jksTrustStore) {
    this.password = password;
    this.certificate = certificate;
    this.thumbprint = thumbprint;
    this.p12TrustStore = p12TrustStore;
    this.jksTrustStore = jksTrustStore;
  }

  public String getPassword() {
    return password;
  }

  public String getCertificate() {
    return certificate;
  }

  public String getKeyAlias() {
    return KEY_ALIAS;
  }

  public byte[] getP12TrustStore() {
    return p12TrustStore;
  }

  public byte[] getJksTrustStore() {
    return jksTrustStore;
  }

  /**
   * Logs the failure and rethrows it unchecked, so writeTempFile can tell a failed write apart
   * from a failed create and remove the partial file. try-with-resources closes the stream on both
   * paths.
   */
  private void writeBytes(File file, byte[] bytes) {
    try (FileOutputStream writer = new FileOutputStream(file)) {
      writer.write(bytes);
    } catch (IOException e) {
      logger.error("Unable to write to file " + file.getPath(), e);
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Writes data to a new file in the shared provider's "Certificates" subdirectory and returns its
   * absolute path. Returns null when the file cannot be created or written; a partly written
   * file is deleted.
   */
  private String writeTempFile(String prefix, String suffix, byte[] data) {
    TempFileProvider tempFileProvider = TempFileProvider.getInstance();
    File keystorePath;
    try {
      keystorePath = tempFileProvider.getTempFile("Certificates", prefix, suffix).toFile();
    } catch (IOException e) {
      logger.error("Unable to create temp file.", e);
      return null;
    }
    try {
      writeBytes(keystorePath, data);
    } catch (UncheckedIOException e) {
      keystorePath.delete();
      return null;
    }
    keystorePath.deleteOnExit();
    return keystorePath.getAbsolutePath();
  }

  public String writeP12TrustStoreToTempFile(String prefix) {
    return writeTempFile(prefix, ".p12", p12TrustStore);
  }

  public String writeJksTrustStoreToTempFile(String prefix) {
    return writeTempFile(prefix, ".jks", jksTrustStore);
  }

  public String writeCertificateToTempFile(String prefix) {
    return writeTempFile(prefix, ".pem", certificate.getBytes());
  }

  public String getCertificateThumbprint() {
    return thumbprint;
  }

  /**
   * Draws each of the length characters independently with SecureRandom.nextInt over the alphabet;
   * a length of zero or less yields an empty string.
   */
  private static String getSecureRandomPassword(int length) {
    SecureRandom secureRandom = new SecureRandom();
    StringBuilder result = new StringBuilder();
    int remaining = length;
    int availableCharacters = PASSWORD_CHARACTERS.length();
    while (remaining > 0) {
      remaining -= 1;
      result.append(PASSWORD_CHARACTERS.charAt(secureRandom.nextInt(availableCharacters)));
    }
    return result.toString();
  }

  /**
   * The length is the RSA key size in bits. Null comes back only when no RSA generator is
   * available; a size the provider rejects makes initialize throw instead.
   */
  private static KeyPair getKeyPair(int length) {
    KeyPairGenerator keyPairGenerator = null;
    try {
      keyPairGenerator = KeyPairGenerator.getInstance(KEY_FACTORY_ALGORITHM);
    } catch (NoSuchAlgorithmException e) {
      logger.error("Unable to get key pair generator for algorithm " + KEY_FACTORY_ALGORITHM + ".", e);
      return null;
    }
    keyPairGenerator.initialize(length);
    return keyPairGenerator.generateKeyPair();
  }

  private static X509Certificate getCertificate(KeyPair keyPair) {
    // Both validity dates come from this one instant, so the window is exactly KEY_VALIDITY_SPAN
    // days, starting at creation.
    Instant now = Instant.now();
    Date beginValid = Date.from(now);
    Date endValid = Date.from(now.plus(Duration.ofDays(KEY_VALIDITY_SPAN)));

    ContentSigner contentSigner;
    try {
      // The private key signs the certificate that carries its own public key, which is what makes
      // the certificate self-signed; issuer and subject below carry the same name to match.
      contentSigner = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(keyPair.getPrivate());
    } catch (OperatorCreationException e) {
      logger.error("Unable to create content signer.", e);
      return null;
    }

    X500Name certificateSubject = new X500Name(CERTIFICATE_SUBJECT);
    X500Name certificateIssuer = new X500Name(CERTIFICATE_SUBJECT);
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
        certificateIssuer,
        BigInteger.ONE,
        beginValid,
        endValid,
        certificateSubject,
        keyPair.getPublic());
    // Both key identifiers below are derived from this public key with the same digest calculator,
    // so the certificate names its own key as the issuing one.
    SubjectPublicKeyInfo keyInfo = SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded());
    DigestCalculator digestCalculator;
    try {
      digestCalculator = new BcDigestCalculatorProvider().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
    } catch (OperatorCreationException e) {
      logger.error("Unable to create digest calculator.", e);
      return null;
    }
    SubjectKeyIdentifier subjectKeyIdentifier = new X509ExtensionUtils(digestCalculator).createSubjectKeyIdentifier(keyInfo);
    try {
      builder.addExtension(Extension.subjectKeyIdentifier, false, subjectKeyIdentifier);
    } catch (CertIOException e) {
      logger.error("Unable to add subject key identifier.", e);
      return null;
    }
    AuthorityKeyIdentifier authorityKeyIdentifier = new X509ExtensionUtils(digestCalculator).createAuthorityKeyIdentifier(keyInfo);
    try {
      builder.addExtension(Extension.authorityKeyIdentifier, false, authorityKeyIdentifier);
    } catch (CertIOException e) {
      logger.error("Unable to add authority key identifier.", e);
      return null;
    }
    try {
      // Marked critical and with the CA flag set, so verifiers may treat the certificate as an
      // authority, as needed when it is the trusted root in the stores.
      builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
    } catch (CertIOException e) {
      logger.error("Unable to add basic constraints.", e);
      return null;
    }

    // Signing happens here with the signer built from the private key; the converter then turns
    // the holder into a JCA X509Certificate.
    X509CertificateHolder x509CertificateHolder = builder.build(contentSigner);
    JcaX509CertificateConverter jcaX509CertificateConverter = new JcaX509CertificateConverter();
    try {
      return jcaX509CertificateConverter.getCertificate(x509CertificateHolder);
    } catch (CertificateException e) {
      logger.error("Unable to create certificate.", e);
      return null;
    }
  }

  /**
   * Emits the header, a line break, the Base64 body in 64-character lines, a line break and the
   * footer, using the platform separator throughout. Example: a 1000-byte DER certificate gives
   * 1336 Base64 characters, which makes 20 full lines and one line of 56. The MIME encoder adds no
   * separator after its last line.
   */
  private static String encode(byte[] bytes, String header, String footer) {
    StringBuilder res = new StringBuilder();
    String lineSeparator = System.getProperty("line.separator"); // Platform-dependent line separator used in the base64 encoding process.
    res.append(header);
    res.append(lineSeparator); // Base64 encoding has to start with a new line.
    Base64.Encoder encoder = Base64.getMimeEncoder(64, lineSeparator.getBytes());
    res.append(encoder.encodeToString(bytes));
    res.append(lineSeparator); // Footer has to start with a new line.
    res.append(footer);
    return res.toString();
  }

  private static String pemEncodeX509(X509Certificate x509Certificate) {
    String header = "-----BEGIN CERTIFICATE-----";
    byte[] certificateBytes;
    try {
      // getEncoded yields the DER bytes that the PEM body wraps; a failure here returns null,
      // which generate treats as overall failure.
      certificateBytes = x509Certificate.getEncoded();
    } catch (CertificateEncodingException e) {
      logger.error("Unable to serialize X.509 certificate.", e);
      return null;
    }
    String footer = "-----END CERTIFICATE-----";
    return encode(certificateBytes, header, footer);
  }

  /**
   * Builds an in-memory store of the given type that holds one private key entry under KEY_ALIAS,
   * whose chain is just the certificate. It then serializes the store under the password. Any
   * failure is logged and becomes null.
   */
  private static byte[] getKeyStore(String keystoreType, X509Certificate x509Certificate, KeyPair keyPair, String password) {
    KeyStore keyStore;
    try {
      keyStore = KeyStore.getInstance(keystoreType);
    } catch (KeyStoreException e) {
      logger.error("Unable to create " + keystoreType + " key store.", e);
      return null;
    }
    try {
      // Loading with a null stream initializes an empty store; KeyStore rejects setKeyEntry and
      // store on an instance that was never loaded.
      keyStore.load(null, password.toCharArray());
    } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
      logger.error("Unable to initialize the key store.", e);
      return null;
    }
    try {
      // The key entry uses the same password as the store, so getPassword unlocks both.
      keyStore.setKeyEntry(KEY_ALIAS, keyPair.getPrivate(), password.toCharArray(), new X509Certificate[]{x509Certificate});
    } catch (KeyStoreException e) {
      logger.error("Unable to store certificate.", e);
      return null;
    }
    ByteArrayOutputStream serializedKeyStore = new ByteArrayOutputStream();
    try {
      keyStore.store(serializedKeyStore, password.toCharArray());
    } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
      logger.error("Unable to serialize key store.", e);
      return null;
    }
    return serializedKeyStore.toByteArray();
  }

  /**
   * bitLength goes straight to the RSA generator. The steps follow their dependencies: the
   * certificate needs the key pair, and the stores need both plus the password. No partial
   * instance is ever built.
   */
  public static SelfSignedCertificate generate(int bitLength) {
    // Get key pair.
    KeyPair keyPair = getKeyPair(bitLength);
    if (keyPair == null) {
      return null;
    }

    // Get certificate.
    X509Certificate x509Certificate = getCertificate(keyPair);
    if (x509Certificate == null) {
      return null;
    }
    String thumbprint = CertificateUtils.computeCertificateThumbprint(x509Certificate);

    // Get secure random password.
    String password = getSecureRandomPassword(PASSWORD_LENGTH);

    // Get key stores.
    byte[] pkcs12KeyStore = getKeyStore(PKCS12_KEYSTORE_TYPE, x509Certificate, keyPair, password);
    if (pkcs12KeyStore == null) {
      return null;
    }
    // Same password and alias as the PKCS12 store, so either format works with the same
    // credentials.
    byte[] jksKeyStore = getKeyStore(JKS_KEYSTORE_TYPE, x509Certificate, keyPair, password);
    if (jksKeyStore == null) {
      return null;
    }

    // Get X.509 certificate.
    String pemEncodedRootCertificate = pemEncodeX509(x509Certificate);
    if (pemEncodedRootCertificate == null) {
      return null;
    }
    return new SelfSignedCertificate(password, pemEncodedRootCertificate, thumbprint, pkcs12KeyStore, jksKeyStore);
  }
}

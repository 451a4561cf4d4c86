package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.service.util.AesUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stateless, signed-token implementation of the 30-minute window that a
 * QR scan grants.
 *
 * <p>The token carries scan id, scan time and chemist id, signed with
 * {@link AesUtil}, so no server-side session state is needed. Verification
 * checks the signature, the age of the scan and that the embedded chemist
 * matches the caller's.</p>
 */
@Component (ChemistScanSessionComponent.BEAN_NAME)
public class ChemistScanSessionComponent
{
  private static final Logger log = LogManager.getLogger (ChemistScanSessionComponent.class);

  public static final String BEAN_NAME = "chemistScanSessionComponent";

  /** Name of the cookie carrying the scan token. */
  public static final String SCAN_COOKIE = "rx_chemist_scan";

  /** Scan-window lifespan in seconds. */
  public static final int TTL_SECONDS = 1800;

  // 1800 × 1000 = 1,800,000 ms.
  private static final long TTL_MILLIS = TTL_SECONDS * 1000L;
  private static final char TOKEN_SEPARATOR = '.';
  private static final String PAYLOAD_SEPARATOR = "|";
  private static final SecureRandom RAND = new SecureRandom ();

  /**
   * Shared signing key. In a cluster every node must agree on it, otherwise a
   * scan verified on one node is rejected on the next. Configure
   * {@code chemist.scan.token.secret}. When it is blank we degrade gracefully
   * (a random per-instance key, with a loud warning) rather than crashing.
   */
  @Value ("${chemist.scan.token.secret:}")
  private String configuredSecret;

  private String secret;

  @PostConstruct
  void resolveSecret ()
  {
    if (StringUtils.isNotBlank (configuredSecret))
    {
      this.secret = configuredSecret;
      return;
    }
    final byte[] random = new byte [32];
    RAND.nextBytes (random);
    // A random per-instance key means every outstanding token fails verification after a restart
    // or on another node.
    this.secret = Base64.getEncoder ().encodeToString (random);
    log.warn ("chemist.scan.token.secret is not configured — QR scan tokens are signed with a key unique to this instance. Configure the same secret on every node so a scan and its consultation survive a restart or a different node.");
  }

  /** Issued or verified scan token; immutable. */
  public static final class ScanSession
  {
    private final String scanId;
    private final String chemistId;
    private final long scanTimeMillis;
    private final String token;

    /**
     * Package-private, so sessions are only created by issue and verify.
     */
    ScanSession (final String scanId, final String chemistId, final long scanTimeMillis, final String token)
    {
      this.scanId = scanId;
      this.chemistId = chemistId;
      this.scanTimeMillis = scanTimeMillis;
      this.token = token;
    }

    public String getScanId () { return scanId; }
    public String getChemistId () { return chemistId; }
    public long getScanTimeMillis () { return scanTimeMillis; }
    public String getToken () { return token; }
  }

  /**
   * Issues a fresh scan session for the given chemist; this only generates
   * the token.
   *
   * @param chemistId the scanned chemist; embedded so a token can't be used
   *                  for a different chemist.
   */
  public ScanSession issue (final String chemistId)
  {
    // 32 hex characters with no '|', so the payload split stays unambiguous.
    final String scanId = UUID.randomUUID ().toString ().replace ("-", "");
    final long scanTimeMillis = System.currentTimeMillis ();
    return new ScanSession (scanId, chemistId, scanTimeMillis,
      sign (scanId, chemistId, scanTimeMillis));
  }

  /**
   * Verifies the supplied token against the supplied chemist id and returns
   * the resolved session. Returns {@code null} when the token is malformed,
   * the HMAC is bad, the embedded chemist doesn't match the caller's, or
   * the scan time is older than {@link #TTL_MILLIS}.
   */
  public ScanSession verify (final String token, final String chemistId)
  {
    if (StringUtils.isBlank (token) || StringUtils.isBlank (chemistId)) return null;
    final int separator = token.lastIndexOf (TOKEN_SEPARATOR);
    // Both payload and signature must be non-empty. Base64url output never contains '.', so the
    // separator is unambiguous on the payload side.
    if (separator <= 0 || separator == token.length () - 1) return null;
    final String encodedPayload = token.substring (0, separator);
    final String signature = token.substring (separator + 1);
    try
    {
      final String payload = new String (Base64.getUrlDecoder ().decode (encodedPayload), StandardCharsets.UTF_8);
      // The signature is checked before any field is parsed, so an unsigned payload's values are
      // never used.
      if (!AesUtil.hashIsValid (secret, payload, signature))
      {
        return null;
      }
      // The limit of 3 keeps any '|' inside the chemist id, which comes last, within parts[2]. The
      // order scanId|time|chemistId must match sign().
      final String [] parts = payload.split ("\\" + PAYLOAD_SEPARATOR, 3);
      if (parts.length != 3) return null;
      // A non-numeric time throws and ends in the catch below as null.
      final long scanTimeMillis = Long.parseLong (parts [1]);
      // The check is strict: a token exactly 1,800,000 ms old is still accepted.
      if (System.currentTimeMillis () - scanTimeMillis > TTL_MILLIS) return null;
      if (!StringUtils.equals (parts [2], chemistId)) return null; // tamper guard
      return new ScanSession (parts [0], parts [2], scanTimeMillis, token);
    }
    catch (final Exception e)
    {
      // Bad base64 or a failing hash check lands here, and the token is treated as absent.
      log.warn ("Discarding unreadable chemist scan token: {}", e.getMessage ());
      return null;
    }
  }

  private String sign (final String scanId, final String chemistId, final long scanTimeMillis)
  {
    // For example, scanId "a1b2", time 5000 and chemist "c9" give "a1b2|5000|c9".
    final String payload = scanId + PAYLOAD_SEPARATOR + scanTimeMillis + PAYLOAD_SEPARATOR + chemistId;
    try
    {
      return Base64.getUrlEncoder ().withoutPadding ().encodeToString (payload.getBytes (StandardCharsets.UTF_8))
        + TOKEN_SEPARATOR + AesUtil.computeHash (secret, payload);
    }
    catch (final Exception e)
    {
      throw new IllegalStateException ("Unable to sign chemist scan token", e);
    }
  }
}

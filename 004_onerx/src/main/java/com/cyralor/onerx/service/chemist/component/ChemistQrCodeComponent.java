package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistQrCodeEntity;
import com.cyralor.onerx.service.chemist.model.QrCodeDetails;
import com.cyralor.onerx.service.chemist.repository.ChemistQrCodeRepository;
import com.cyralor.onerx.service.chemist.util.QrCodeUtil;
import com.cyralor.onerx.service.component.UserContext;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The rotating QR <b>token</b> lifecycle of a chemist's QR, plus the
 * previous-token grace window.
 *
 * <p>Token issue and rotation rules:</p>
 * <ul>
 *   <li>{@link #regenerate} — invalidates ALL active tokens, issues a new one.</li>
 *   <li>{@link #rotateActiveToken} — retires all but the current-primary row,
 *       moves the previous token into the grace column (when a grace window
 *       is configured), issues a new token.</li>
 * </ul>
 *
 * <p>{@link #getActiveQrPng(String)} overlays the chemist's logo in the
 * center of the rendered QR.</p>
 */
@Component(ChemistQrCodeComponent.BEAN_NAME)
public class ChemistQrCodeComponent extends UserContext
{
  private static final Logger log = LogManager.getLogger (ChemistQrCodeComponent.class);

  public static final String BEAN_NAME = "chemistQrCodeComponent";

  private static final SecureRandom SECURE_RANDOM = new SecureRandom ();

  @Resource (name = "chemistQrCodeRepository")
  private ChemistQrCodeRepository qrRepository;

  @Resource (name = "chemistComponent")
  private ChemistComponent chemistComponent;

  @Resource
  private QrCodeUtil qrCodeUtil;

  @Value ("${chemist.qr.base.url:/app/chemists/c/}")
  private String qrBaseUrl;

  /**
   * Retrieves the active QR token for this chemist. Throws a
   * {@link ResourceNotFoundException} when none has been generated yet
   * — flows that auto-create on miss should call {@link #regenerate} explicitly.
   */
  public QrCodeDetails getActiveQrDetails (final String chemistId) throws ResourceNotFoundException
  {
    final ChemistQrCodeEntity active = qrRepository.findFirstByChemistIdAndActiveTrue (chemistId)
      .orElseThrow (() -> new ResourceNotFoundException ("No active QR for chemist " + chemistId));
    // The URL is the base plus the token, e.g. the default "/app/chemists/c/" followed by the
    // token.
    return QrCodeDetails.builder ()
      .token (active.getToken ())
      .url (qrBaseUrl + active.getToken ())
      .createTimeMillis (active.getCreateTimeMillis ())
      .build ();
  }

  /**
   * Renders a PNG QR for the chemist's active token with the chemist's logo
   * (image) overlaid in the center. Throws a {@link ResourceNotFoundException}
   * when the chemist has no active token.
   */
  public byte[] getActiveQrPng (final String chemistId)
    throws ResourceNotFoundException, SystemException
  {
    return getActiveQrPng (chemistId, null);
  }

  /**
   * Device-aware overlay: when {@code deviceId} is non-blank it is appended as
   * a {@code d=} query param to the encoded URL.
   */
  public byte[] getActiveQrPng (final String chemistId, final String deviceId)
    throws ResourceNotFoundException, SystemException
  {
    final QrCodeDetails details = getActiveQrDetails (chemistId);
    String url = details.getUrl ();
    if (StringUtils.isNotBlank (deviceId))
    {
      // Uses & when the base URL already has a query string.
      url += (url.contains ("?") ? "&" : "?") + "d=" + deviceId;
    }
    String logoUrl = null;
    try
    {
      logoUrl = chemistComponent.getRequired (chemistId).getLogoUrl ();
    }
    catch (final Exception e)
    {
      // best-effort logo overlay — without a logo the QR is rendered plain.
      log.debug ("No chemist logo resolved for {}: {}", chemistId, e.getMessage ());
    }
    return qrCodeUtil.generateQrWithLogo (url, logoUrl);
  }

  /**
   * Rotates the active token (when {@code qr_refresh_seconds > 0} and
   * the active token's age has reached it) and returns the resulting active
   * details. A no-op rotation-wise until the active token is old enough.
   */
  public QrCodeDetails getActiveQrRotatingIfDue (final String chemistId) throws ResourceNotFoundException
  {
    // Rotation runs before the read so that, when rotation is due, the returned details already
    // carry the new token.
    rotateIfDue (chemistId);
    return getActiveQrDetails (chemistId);
  }

  /**
   * Rotates the active token once it is at least {@code qr_refresh_seconds}
   * old. A missing or non-positive value disables rotation here.
   *
   * <p>Rotation errors are logged and never stop the QR from being served.</p>
   */
  private void rotateIfDue (final String chemistId)
  {
    // Every failure is swallowed so the current, unrotated token can still be served.
    try
    {
      final ChemistEntity chemist = chemistComponent.getRequired (chemistId);
      final Integer refresh = chemist.getQrRefreshSeconds ();
      if (refresh == null || refresh <= 0) return;
      final ChemistQrCodeEntity active = qrRepository.findFirstByChemistIdAndActiveTrue (chemistId).orElse (null);
      // With no active row nothing is rotated here, and the caller's getActiveQrDetails then
      // throws ResourceNotFoundException.
      if (active == null) return;
      // The multiply is widened to long before it runs so large second counts can't overflow an
      // int. For example, refresh 300 rotates once the token is 300000 ms old. The comparison is
      // >= so rotation fires exactly at the boundary.
      if (System.currentTimeMillis () - active.getCreateTimeMillis () >= refresh * 1000L)
      {
        rotateActiveToken (chemistId);
      }
    }
    catch (final Exception e)
    {
      log.warn ("QR rotate-when-due skipped for chemist {}: {}", chemistId, e.getMessage ());
    }
  }

  /**
   * Regenerates the active token: invalidates any prior active tokens and
   * returns the freshly-issued {@link QrCodeDetails}.
   */
  @Transactional (rollbackFor = Exception.class)
  public QrCodeDetails regenerate (final String chemistId) throws UserInputException, ForbiddenAccessException
  {
    final ChemistEntity chemist = chemistComponent.getRequired (chemistId);
    // Retired rows are inactive, so their previous tokens no longer resolve either, because
    // lookups only match active rows. Regenerate gives no grace window.
    final List<ChemistQrCodeEntity> existing = qrRepository.findByChemistIdAndActiveTrue (chemist.getId ());
    for (final ChemistQrCodeEntity e : existing)
    {
      e.setActive (false);
      qrRepository.save (e);
    }
    String actor;
    try
    {
      // A blank user id is recorded as SYSTEM.
      actor = StringUtils.defaultIfBlank (getUserId (), "SYSTEM");
    }
    catch (final ForbiddenAccessException ignore)
    {
      // unlike rotateActiveToken, an unauthenticated caller is rejected
      // rather than recorded as SYSTEM.
      throw ignore;
    }
    final long now = System.currentTimeMillis ();
    final ChemistQrCodeEntity fresh = ChemistQrCodeEntity.builder ()
      .chemistId (chemist.getId ())
      .token (generateToken ())
      .active (true)
      .createBy (actor)
      .createTimeMillis (now)
      .build ();
    qrRepository.save (fresh);
    return QrCodeDetails.builder ()
      .token (fresh.getToken ())
      .url (qrBaseUrl + fresh.getToken ())
      .createTimeMillis (now)
      .build ();
  }

  /**
   * Rotates the active token: keeps one active row, retires any others and
   * issues a new token on the kept row. Falls back to {@link #regenerate} when
   * the chemist has no active row. Returns the freshly-issued {@link QrCodeDetails}.
   *
   * <p>Grace-window rules:</p>
   * <ul>
   *   <li>If the chemist's effective QR grace seconds are {@code > 0}, the
   *       current active token is moved to {@code previous_token} and a new
   *       token takes its place.</li>
   *   <li>If the grace is {@code 0}, single-use semantics apply: the old token
   *       is retired immediately and {@code previous_token} is cleared.</li>
   * </ul>
   */
  @Transactional (rollbackFor = Exception.class)
  public QrCodeDetails rotateActiveToken (final String chemistId)
    throws UserInputException, ForbiddenAccessException
  {
    final ChemistEntity chemist = chemistComponent.getRequired (chemistId);
    // there should be at most one active row per chemist; load all of them
    // so any extra ones can be retired.
    final List<ChemistQrCodeEntity> actives = qrRepository.findByChemistIdAndActiveTrue (chemist.getId ());
    if (actives.isEmpty ())
    {
      // On this path an unauthenticated caller gets ForbiddenAccessException from regenerate
      // rather than the SYSTEM actor used below.
      return regenerate (chemistId);
    }
    // keep index 0 as the primary; retire any siblings.
    for (int i = 1; i < actives.size (); i++)
    {
      actives.get (i).setActive (false);
      qrRepository.save (actives.get (i));
    }
    String actor;
    try
    {
      actor = StringUtils.defaultIfBlank (getUserId (), "SYSTEM");
    }
    catch (final ForbiddenAccessException ignore)
    {
      actor = "SYSTEM";
    }
    final long now = System.currentTimeMillis ();
    final ChemistQrCodeEntity primary = actives.get (0);
    final int graceSeconds = chemistComponent.getEffectiveQrGraceSeconds (chemist);
    if (graceSeconds > 0)
    {
      // Only one previous token is kept. A second rotation inside the grace window overwrites it,
      // so the token from two rotations ago stops resolving at once.
      primary.setPreviousToken (primary.getToken ());
      // For example, 60 grace seconds give a previous token valid until now + 60000 ms.
      primary.setPreviousTokenValidUntil (now + (graceSeconds * 1000L));
    }
    else
    {
      // single-use semantics: clear any old previous-token so a stale
      // copied URL gets a hard miss.
      primary.setPreviousToken (null);
      primary.setPreviousTokenValidUntil (null);
    }
    // The new token goes on the same row, which stays active, so findActiveByToken matches the new
    // value from now on.
    primary.setToken (generateToken ());
    primary.setCreateBy (actor);
    // The age used by rotateIfDue restarts here, so the next due rotation is a full refresh
    // interval later.
    primary.setCreateTimeMillis (now);
    qrRepository.save (primary);
    return QrCodeDetails.builder ()
      .token (primary.getToken ())
      .url (qrBaseUrl + primary.getToken ())
      .createTimeMillis (now)
      .build ();
  }

  /**
   * Looks up the active row for a token: either the current token or a
   * still-valid previous token inside its grace window. A previous-token
   * match outside the grace window returns {@code null}.
   */
  public ChemistQrCodeEntity findActiveByToken (final String token)
  {
    if (StringUtils.isBlank (token)) return null;
    // A current-token match wins over any previous-token match.
    final ChemistQrCodeEntity current = qrRepository.findByTokenAndActiveTrue (token).orElse (null);
    if (current != null) return current;
    final ChemistQrCodeEntity byPrevious = qrRepository.findByPreviousTokenAndActiveTrue (token).orElse (null);
    // A null valid-until means no grace. The check is strict, so at exactly the valid-until time
    // the old token is refused.
    if (byPrevious != null && byPrevious.getPreviousTokenValidUntil () != null
        && byPrevious.getPreviousTokenValidUntil () > System.currentTimeMillis ())
    {
      return byPrevious;
    }
    return null;
  }

  /**
   * URL-safe base64 (without padding) of 48 random bytes.
   */
  private String generateToken ()
  {
    // 48 bytes encode to 64 base64 characters with no padding, because 48 divides by 3. The
    // URL-safe alphabet lets the token be appended to qrBaseUrl as is.
    final byte[] buf = new byte[48];
    SECURE_RANDOM.nextBytes (buf);
    return Base64.getUrlEncoder ().withoutPadding ().encodeToString (buf);
  }
}

package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistQrScanEntity;
import com.cyralor.onerx.service.chemist.model.QrScanDetails;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistQrScanRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

/**
 * Records QR scans and serves the grid that tracks them to the operator. The
 * scan id doubles as the consultation id, so each scan row links to its
 * consultation.
 *
 * <p>Only the {@code PRESCRIPTION} flow is tracked — other flows never appear
 * on the grid. Recording is best-effort: any persistence failure is logged
 * and swallowed so the scan itself is never disturbed. The grid merges the
 * consultation's current status and patient name, and is bounded to the last
 * {@link #RECENT_WINDOW_MILLIS} (30 min) and {@link #MAX_ROWS} rows.</p>
 */
@Component (ChemistQrScanTrackingComponent.BEAN_NAME)
public class ChemistQrScanTrackingComponent
{
  private static final Logger log = LogManager.getLogger (ChemistQrScanTrackingComponent.class);

  public static final String BEAN_NAME = "chemistQrScanTrackingComponent";

  /**
   * Window for the scan tracking grid.
   */
  public static final long RECENT_WINDOW_MILLIS = 30L * 60L * 1000L;

  private static final int MAX_ROWS = 500;

  @Resource (name = "chemistQrScanRepository")
  private ChemistQrScanRepository scanRepository;

  @Resource (name = "chemistConsultationRepository")
  private ChemistConsultationRepository consultationRepository;

  @Resource (name = "chemistRepository")
  private ChemistRepository chemistRepository;

  @Resource (name = "chemistDeviceOperatorComponent")
  private ChemistDeviceOperatorComponent deviceOperatorComponent;

  /**
   * Records a scan for {@code chemist} if its flow is tracked.
   *
   * @param chemist       the chemist that was scanned (may be {@code null}).
   * @param scanId        the scan id, which is also the consultation id.
   * @param scanTimeMillis when the scan happened.
   * @param deviceId      the scanning device, when known.
   */
  public void record (final ChemistEntity chemist, final String scanId, final long scanTimeMillis, final String deviceId)
  {
    // The literal-first equals treats a null flow as untracked. A null chemist returns silently,
    // before the try, so the catch never dereferences it.
    if (chemist == null || !"PRESCRIPTION".equals (chemist.getConsultationFlow ())) return;
    try
    {
      // The operator email lookup is inside the try, so its failures are swallowed along with save
      // failures.
      scanRepository.save (ChemistQrScanEntity.builder ()
        .id (scanId)
        .chemistId (chemist.getId ())
        .deviceId (deviceId)
        .operatorEmail (deviceOperatorComponent.getOperatorEmail (deviceId))
        .scanTimeMillis (scanTimeMillis)
        .build ());
    }
    catch (final Exception e)
    {
      // Tracking is best-effort — never fail the scan over it.
      log.error ("Error while recording QR scan {} for chemist {}", scanId, chemist.getId (), e);
    }
  }

  /**
   * The last {@link #RECENT_WINDOW_MILLIS} of scans, newest first, enriched
   * with the consultation's current status and patient name plus the
   * chemist's display details.
   */
  public List<QrScanDetails> listRecent ()
  {
    // The lower bound is inclusive. Page 0 holds at most MAX_ROWS newest-first rows, so beyond 500
    // scans in the window the oldest are dropped.
    final List<ChemistQrScanEntity> scans = scanRepository.findByScanTimeMillisGreaterThanEqualOrderByScanTimeMillisDesc (
      System.currentTimeMillis () - RECENT_WINDOW_MILLIS, PageRequest.of (0, MAX_ROWS));
    if (scans.isEmpty ()) return Collections.emptyList ();

    // Sets dedupe the ids so each consultation and chemist is fetched once, in one batch, rather
    // than per row.
    final Set<String> scanIds = scans.stream ()
      .map (ChemistQrScanEntity::getId).collect (Collectors.toSet ());
    final Set<String> chemistIds = scans.stream ()
      .map (ChemistQrScanEntity::getChemistId).collect (Collectors.toSet ());

    // A scan with no matching consultation has no entry, so toDetails receives null for it.
    final Map<String, ChemistConsultationEntity> consultations =
      StreamSupport.stream (consultationRepository.findAllById (scanIds).spliterator (), false)
        .collect (Collectors.toMap (ChemistConsultationEntity::getId, Function.identity ()));
    final Map<String, ChemistEntity> chemists =
      StreamSupport.stream (chemistRepository.findAllById (chemistIds).spliterator (), false)
        .collect (Collectors.toMap (ChemistEntity::getId, Function.identity ()));

    // Keeps the newest-first order of the scans.
    return scans.stream ()
      .map (s -> toDetails (s, chemists.get (s.getChemistId ()), consultations.get (s.getId ())))
      .collect (Collectors.toList ());
  }

  private static QrScanDetails toDetails (final ChemistQrScanEntity scan, final ChemistEntity chemist, final ChemistConsultationEntity consultation)
  {
    final QrScanDetails.QrScanDetailsBuilder b = QrScanDetails.builder ()
      .scanId (scan.getId ())
      .scanTimeMillis (scan.getScanTimeMillis ())
      .chemistId (scan.getChemistId ())
      .operatorEmail (scan.getOperatorEmail ());
    // A missing chemist or consultation leaves those fields unset rather than failing the row.
    if (chemist != null) b.chemistName (chemist.getName ()).city (chemist.getCity ()).state (chemist.getState ());
    if (consultation != null) b.consultationStatus (consultation.getStatus ()).patientName (consultation.getPatientName ()).consultationCreateTimeMillis (consultation.getCreateTimeMillis ());
    return b.build ();
  }
}

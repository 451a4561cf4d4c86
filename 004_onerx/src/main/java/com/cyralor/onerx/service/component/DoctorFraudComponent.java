package com.cyralor.onerx.service.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.common.exception.model.FileUploadException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.fraud.service.client.ApiException;
import com.cyralor.onerx.fraud.service.client.api.FraudDetectionServiceApi;
import com.cyralor.onerx.fraud.service.model.EmbedResponse;
import com.cyralor.onerx.fraud.service.model.QualityGate;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.fraud.DoctorFaceMatchWebhookRequest;
import com.cyralor.onerx.model.fraud.FraudCaptureItem;
import com.cyralor.onerx.model.fraud.FraudConsentRequest;
import com.cyralor.onerx.model.fraud.FraudConsentStatus;
import com.cyralor.onerx.model.fraud.FraudLoginVerifyResult;
import com.cyralor.onerx.service.config.FraudDetectionServiceFactory;
import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.entity.DoctorFraudCaptureEntity;
import com.cyralor.onerx.service.entity.DoctorFraudConsentEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.entity.order.PrescriptionCallRatingEntity;
import com.cyralor.onerx.service.mapper.DoctorMapper;
import com.cyralor.onerx.service.notification.EmailSender;
import com.cyralor.onerx.service.pojo.EmailContact;
import com.cyralor.onerx.service.repository.DoctorFraudCaptureRepository;
import com.cyralor.onerx.service.repository.DoctorFraudConsentRepository;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;
import com.cyralor.onerx.service.repository.S3Repository;
import com.cyralor.onerx.service.repository.UserRepository;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;
import com.cyralor.onerx.service.repository.order.PrescriptionCallRatingRepository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Fraud-prevention audit component (doctor face capture).
 *
 *  - Consent handling and the login face check against the fraud-detection service.
 *  - Every capture records the doctor id + prescription id + stage + time + IP +
 *    userAgent; the image is watermarked and uploaded (S3, or local storage when no
 *    bucket is configured). The file name carries the doctor's onboarding code.
 *  - Face-match webhook results are stored and a mismatch alerts the fraud auditors.
 */
@Component(DoctorFraudComponent.BEAN_NAME)
public class DoctorFraudComponent
{
    private static final Logger log = LogManager.getLogger(DoctorFraudComponent.class);

    public static final String BEAN_NAME = "doctorFraudComponent";

    /** Screenshot stages. */
    public static final String STAGE_ACCEPT = "ACCEPT";
    public static final String STAGE_APPROVE = "APPROVE";
    public static final String STAGE_REJECT = "REJECT";
    public static final String STAGE_HOLD = "HOLD";

    /** Capture image statuses. */
    private static final String STATUS_CAPTURED = "CAPTURED";
    private static final String STATUS_UPLOAD_FAILED = "UPLOAD_FAILED";

    /** Face-match verdicts stored in prescription_call_rating.facial_snapshot_audit. */
    private static final String FACE_MATCH_MATCHED = "MATCHED";
    private static final String FACE_MATCH_NOT_MATCHED = "NOT_MATCHED";
    private static final String FACE_MATCH_INCONCLUSIVE = "INCONCLUSIVE";
    private static final String FACE_MATCH_STATUS_EVALUATED = "EVALUATED";

    /** Watermark overlay timestamp format. */
    private static final String WATERMARK_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Resource(name = "doctorFraudConsentRepository")
    private DoctorFraudConsentRepository consentRepository;

    @Resource(name = "doctorFraudCaptureRepository")
    private DoctorFraudCaptureRepository captureRepository;

    @Resource(name = "doctorRepository")
    private DoctorRepository doctorRepository;

    @Resource(name = "doctorMapper")
    private DoctorMapper doctorMapper;

    @Resource(name = "fileStorageComponent")
    private FileStorageComponent fileStorageComponent;

    @Resource(name = "commonUtilityComponent")
    private CommonUtilityComponent commonUtilityComponent;

    @Resource
    private FraudDetectionServiceFactory fraudServiceFactory;

    /* Read a prescription's doctor, vendor and pharmacy; the face-match writes on
     * prescription_call_rating below go through this component. */
    @Resource(name = "prescriptionRepository")
    private PrescriptionRepository prescriptionRepository;

    @Resource(name = "prescriptionCallRatingRepository")
    private PrescriptionCallRatingRepository prescriptionCallRatingRepository;

    @Resource(name = "userRepository")
    private UserRepository userRepository;

    /* WhatsApp / e-mail helpers for the fraud alert. */
    @Resource(name = "msg91Repository")
    private Msg91Repository msg91Repository;

    @Resource
    private EmailSender emailSender;

    /* Resolve the audit capture object key to a viewable URL (presigned GET for an
     * S3 key, otherwise the stored URL as is). */
    @Resource(name = "s3Repository")
    private S3Repository s3Repository;

    /* MSG91 WhatsApp template used for the fraud alert. */
    @Value("${fraud.alert.whatsapp.template:fraud_non_compliance_alert}")
    private String fraudAlertWhatsappTemplate;

    /* Flags passed to the fraud-detection service POST /embed
     * (onboarding, overwrite, save, strict); all default to false. */
    @Value("${fraud.service.embed.onboarding:false}")
    private boolean embedOnboarding;

    @Value("${fraud.service.embed.overwrite:false}")
    private boolean embedOverwrite;

    @Value("${fraud.service.embed.save:false}")
    private boolean embedSave;

    @Value("${fraud.service.embed.strict:false}")
    private boolean embedStrict;

    /* When the fraud service is unreachable or errors, allow login (true,
     * default) so a service outage never locks clinicians out. Set false only
     * if you want a hard fail-closed gate. */
    @Value("${fraud.service.login.fail.open:true}")
    private boolean loginFailOpen;

    /***************************** Availability / consent *****************************/

    /**
     * Whether the camera audit is switched on for the doctor's vendor (company).
     */
    public boolean isAuditEnabled(String vendorId)
    {
        // Without a vendor the audit is treated as off.
        if (StringUtils.isBlank(vendorId))
        {
            return false;
        }
        return commonUtilityComponent.getVendorBooleanPropertyOrDefault(
                vendorId, "@_@audit.camera.capture.enabled", false);
    }

    /**
     * Whether the login face check is bypassed for this doctor's vendor.
     */
    public boolean isLoginValidationBypass(String vendorId)
    {
        // Without a vendor the login check is not bypassed.
        if (StringUtils.isBlank(vendorId))
        {
            return false;
        }
        return commonUtilityComponent.getVendorBooleanPropertyOrDefault(
                vendorId, "@_@audit.camera.login.validation.bypass", false);
    }

    /**
     * Consent status for the doctor + feature flags (audit + login bypass).
     */
    public FraudConsentStatus getConsentStatus(String doctorId, String vendorId)
    {
        // The vendor flags are computed even when there is no doctor, so the client always gets
        // them.
        boolean auditEnabled = isAuditEnabled(vendorId);
        boolean loginValidationBypass = isLoginValidationBypass(vendorId);
        if (StringUtils.isBlank(doctorId))
        {
            return FraudConsentStatus.builder().consentGiven(false).auditEnabled(auditEnabled)
                    .loginValidationBypass(loginValidationBypass).build();
        }
        Optional<DoctorFraudConsentEntity> existing = consentRepository.findByDoctorId(doctorId);
        // A revoked row counts the same as no consent.
        if (existing.isPresent() && !existing.get().isRevoked())
        {
            return FraudConsentStatus.builder().consentGiven(true)
                    .consentTimeMillis(existing.get().getConsentTimeMillis()).auditEnabled(auditEnabled)
                    .loginValidationBypass(loginValidationBypass).build();
        }
        return FraudConsentStatus.builder().consentGiven(false).auditEnabled(auditEnabled)
                .loginValidationBypass(loginValidationBypass).build();
    }

    /**
     * Save (upsert) explicit fraud-prevention consent for the given doctor.
     */
    public void saveConsent(String doctorId, FraudConsentRequest request, String ipAddress, String userAgent)
            throws UserInputException
    {
        if (StringUtils.isBlank(doctorId))
        {
            throw new UserInputException("Doctor context not found");
        }
        long now = System.currentTimeMillis();
        // An existing row keeps its createTimeMillis. Saving again clears a revocation.
        DoctorFraudConsentEntity entity = consentRepository.findByDoctorId(doctorId)
                .orElseGet(() -> DoctorFraudConsentEntity.builder().doctorId(doctorId).createTimeMillis(now).build());
        entity.setConsentTimeMillis(now);
        entity.setIpAddress(ipAddress);
        entity.setUserAgent(userAgent);
        // A null request keeps the previously stored device info and fingerprint.
        if (request != null)
        {
            entity.setDeviceInfo(request.getDeviceInfo());
            entity.setBrowserFingerprint(request.getBrowserFingerprint());
        }
        entity.setRevoked(false);
        entity.setUpdateTimeMillis(now);
        consentRepository.save(entity);
        log.info("Fraud-prevention consent saved.(doctorId={})", doctorId);
    }

    /***************************** Login face check *****************************/

    /**
     * Verify a doctor's webcam snapshot for the login face check by sending it to
     * the fraud-detection service POST /embed. The snapshot is written to a temp
     * file for the upload, which is deleted afterwards.
     */
    public FraudLoginVerifyResult verifyLoginSnapshot(String doctorId, byte[] imageBytes)
    {
        if (imageBytes == null || imageBytes.length == 0)
        {
            return FraudLoginVerifyResult.builder().passed(false).serviceAvailable(false)
                    .message("No image was captured. Please try again.").build();
        }
        File tempFile = null;
        try
        {
            // Write the snapshot to a temp file the OpenAPI client can attach as multipart.
            tempFile = File.createTempFile("fraud-login-", ".jpg");
            Files.write(tempFile.toPath(), imageBytes);

            FraudDetectionServiceApi api = fraudServiceFactory.fraudDetectionServiceApi();
            EmbedResponse response = api.embedPost(doctorId, tempFile, embedOnboarding,
                    embedOverwrite, embedSave, embedStrict);
            return mapEmbedToLoginResult(response);
        }
        catch (ApiException e)
        {
            /*
             * POST /embed failed. Which codes mean what:
             *  - 400/413/422 -> the snapshot was rejected: login is blocked with the
             *                   service's message.
             *  - 409         -> treated as a pass.
             *  - other       -> service problem -> serviceUnavailableResult().
             */
            int code = e.getCode();
            // These codes set serviceAvailable true, so loginFailOpen does not apply: a rejected
            // snapshot blocks login even when fail-open is on.
            if (code == 400 || code == 413 || code == 422)
            {
                log.info("Fraud /embed rejected login snapshot.(doctorId={}, code={})", doctorId, code);
                return FraudLoginVerifyResult.builder().passed(false).serviceAvailable(true)
                        .message(extractEmbedErrorMessage(e.getResponseBody())).build();
            }
            if (code == 409)
            {
                return FraudLoginVerifyResult.builder().passed(true).serviceAvailable(true).build();
            }
            // Every other status, including 5xx, goes through serviceUnavailableResult, so the
            // loginFailOpen setting decides whether login passes.
            log.error("Fraud service /embed unavailable for login snapshot.(doctorId={}, code={})", doctorId, code, e);
            return serviceUnavailableResult();
        }
        catch (IOException e)
        {
            // Failing to create or write the temp file is also treated as a service outage rather
            // than a rejection.
            log.error("Failed to buffer login snapshot for fraud service.(doctorId={})", doctorId, e);
            return serviceUnavailableResult();
        }
        finally
        {
            // Runs on every path, including exceptions. If the immediate delete fails, removal is
            // deferred to JVM exit.
            if (tempFile != null && tempFile.exists() && !tempFile.delete())
            {
                tempFile.deleteOnExit();
            }
        }
    }

    /**
     * Map a 2xx POST /embed response to a pass/fail, using the quality gate when
     * present and the top-level success flag otherwise.
     */
    private FraudLoginVerifyResult mapEmbedToLoginResult(EmbedResponse response)
    {
        if (response == null)
        {
            // A null body counts as an outage, not a rejection, so loginFailOpen decides the
            // result.
            return serviceUnavailableResult();
        }
        QualityGate gate = response.getQualityGate();
        if (gate == null)
        {
            // No quality gate reported: fall back to the top-level success flag.
            boolean ok = Boolean.TRUE.equals(response.isSuccess());
            return FraudLoginVerifyResult.builder().passed(ok).serviceAvailable(true)
                    .message(ok ? null : "Could not verify the snapshot. Please retake the photo.").build();
        }
        // A null overallPassed is treated as failed.
        boolean passed = Boolean.TRUE.equals(gate.isOverallPassed());
        return FraudLoginVerifyResult.builder().passed(passed).serviceAvailable(true)
                .facesDetected(gate.getFacesDetected()).firstFailedCheck(gate.getFirstFailedCheck())
                .message(passed ? null : buildGateMessage(gate)).build();
    }

    /**
     * Pull the friendly error_message out of a 4xx /embed response body
     * ({"detail":{"error_message":"..."}}). Falls back to a generic clear-photo
     * message so the clinician always sees something helpful.
     */
    private String extractEmbedErrorMessage(String responseBody)
    {
        String fallback = "Photo not accepted. Make sure your face is clearly visible in good light, then retake.";
        if (StringUtils.isBlank(responseBody))
        {
            return fallback;
        }
        try
        {
            // path() yields a missing node instead of null, so an absent "detail" or
            // "error_message" falls through to the fallback. isTextual also rejects numeric or
            // object values.
            JsonNode detail = new ObjectMapper().readTree(responseBody).path("detail");
            JsonNode message = detail.path("error_message");
            return (message.isTextual() && StringUtils.isNotBlank(message.asText())) ? message.asText() : fallback;
        }
        catch (Exception ex)
        {
            log.debug("Could not parse /embed error body for a friendly message.", ex);
            return fallback;
        }
    }

    private FraudLoginVerifyResult serviceUnavailableResult()
    {
        // passed mirrors loginFailOpen. When it passes, no message is set, so the clinician sees
        // nothing about the outage.
        return FraudLoginVerifyResult.builder().passed(loginFailOpen).serviceAvailable(false)
                .message(loginFailOpen
                        ? null
                        : "Identity verification service is unavailable. Please try again shortly.")
                .build();
    }

    /**
     * Build a user-friendly, actionable message from the first failed quality check
     * (used when the gate rejects the snapshot).
     */
    private String buildGateMessage(QualityGate gate)
    {
        String check = gate.getFirstFailedCheck();
        if ("face_count".equals(check))
        {
            Integer faces = gate.getFacesDetected();
            // A null or zero count gives the no-face message. Any other count gives the
            // multiple-faces message.
            return (faces != null && faces != 0)
                    ? "Multiple faces detected. Make sure only your face is visible."
                    : "No face detected. Position your face in front of the camera in good light.";
        }
        if ("detection_confidence".equals(check))
        {
            return "Face not clearly visible. Improve the lighting and face the camera directly.";
        }
        if ("face_size".equals(check))
        {
            return "Move closer to the camera so your face fills more of the frame.";
        }
        if ("pose".equals(check))
        {
            return "Please face the camera directly, keeping your head straight.";
        }
        if ("blur".equals(check))
        {
            return "Image is blurry. Hold steady and ensure good lighting, then retake.";
        }
        return "Photo quality is not sufficient. Please improve lighting/surroundings and retake.";
    }

    /***************************** Capture (save now, upload later) *****************************/

    /**
     * Phase 1: persist a METADATA-ONLY row (no image) and return its id. The image
     * is uploaded later via uploadCaptureAsync.
     */
    public Long recordCapture(String doctorId, String prescriptionId, String stage,
            String ipAddress, String userAgent)
    {
        // The stage is normalised, so a blank or unknown stage is stored as ACCEPT. The row starts
        // as CAPTURED with no image path until phase 2 finishes.
        DoctorFraudCaptureEntity entity = DoctorFraudCaptureEntity.builder().doctorId(doctorId)
                .prescriptionId(prescriptionId).captureStage(normalizeStage(stage))
                .captureTimeMillis(System.currentTimeMillis()).ipAddress(ipAddress).userAgent(userAgent)
                .imageStatus(STATUS_CAPTURED).build();
        captureRepository.save(entity);
        // The caller passes this id to uploadCaptureAsync. That method finds nothing to upload if
        // the row cannot be read back.
        return entity.getId();
    }

    /**
     * Phase 2 (async): watermark + upload the image to S3/local and update the row.
     * Runs on a background thread so a slow image upload never delays the request.
     */
    @Async
    public void uploadCaptureAsync(Long captureRowId, byte[] imageBytes)
    {
        // Runs on another thread. When the row is not found, the image bytes are dropped and only
        // a warning is logged.
        Optional<DoctorFraudCaptureEntity> rowOpt = captureRepository.findById(captureRowId);
        if (!rowOpt.isPresent())
        {
            log.warn("Fraud capture row {} not found; skipping upload.", captureRowId);
            return;
        }
        DoctorFraudCaptureEntity row = rowOpt.get();
        try
        {
            String doctorName = lookupDoctorName(row.getDoctorId());
            byte[] watermarked = watermark(imageBytes, doctorName, row.getPrescriptionId(),
                    row.getCaptureTimeMillis());

            // File name includes the onboarding doctor id so the audit object is traceable
            // back to the doctor's onboarding record.
            String fileName = row.getDoctorId() + "_" + lookupOnboardingCode(row.getDoctorId()) + "_"
                    + row.getPrescriptionId() + "_" + row.getCaptureStage()
                    + "_" + row.getCaptureTimeMillis() + ".jpg";
            // With a bucket configured the S3 object key is stored and toViewableImageUrl()
            // later resolves it to a presigned GET. Without one the image is written locally
            // and the served URL is stored.
            String folder = resolveFraudCaptureFolder();
            String objectKey = folder + fileName;
            if (StringUtils.isNotBlank(fraudCaptureBucket))
            {
                s3Repository.uploadFiletoS3(watermarked, objectKey, "image/jpeg", fraudCaptureBucket);
                row.setImagePath(objectKey);
            }
            else
            {
                // The local store gets the same prefix with a leading "/", e.g. "fraud/" becomes
                // "/fraud/".
                String devFolder = "/" + folder;
                fileStorageComponent.storeBinary(watermarked, fileName, devFolder);
                row.setImagePath(fileStorageComponent.getFileUrl(fileName, devFolder));
            }
            // On success the status stays CAPTURED. Only the catch below changes it.
            row.setImageStatus(STATUS_CAPTURED);
            captureRepository.save(row);
            log.info("Fraud capture uploaded.(captureId={}, doctorId={}, rxId={}, stage={})",
                    row.getId(), row.getDoctorId(), row.getPrescriptionId(), row.getCaptureStage());
        }
        catch (FileUploadException | IOException e)
        {
            log.error("Failed to upload fraud capture image.(captureId={}, doctorId={}, rxId={})",
                    row.getId(), row.getDoctorId(), row.getPrescriptionId(), e);
            row.setImageStatus(STATUS_UPLOAD_FAILED);
            // String.valueOf turns a null message into "null". abbreviate caps the stored reason
            // at 250 characters, ellipsis included.
            row.setErrorReason(StringUtils.abbreviate(String.valueOf(e.getMessage()), 250));
            captureRepository.save(row);
        }
    }

    /***************************** Evaluation *****************************/

    /**
     * List the screenshots captured for one prescription, oldest first.
     */
    public List<FraudCaptureItem> getCapturesByPrescriptionId(String prescriptionId)
            throws UserInputException
    {
        if (StringUtils.isBlank(prescriptionId))
        {
            throw new UserInputException("Prescription id is required");
        }
        List<DoctorFraudCaptureEntity> rows = captureRepository
                .findByPrescriptionIdOrderByCaptureTimeMillisAsc(prescriptionId);
        // Returns an immutable empty list, so callers must not add to it.
        if (rows == null || rows.isEmpty())
        {
            return Collections.emptyList();
        }
        return rows.stream().map(this::toItem).collect(Collectors.toList());
    }

    /***************************** Admin audit flow *****************************/

    /**
     * Resolve the prescribing doctor's KYC photo URL for a prescription.
     * Null-safe + read-only: never throws, returns null when not determinable.
     */
    public String getKycPhotoUrlForPrescription(String prescriptionId)
    {
        if (StringUtils.isBlank(prescriptionId))
        {
            return null;
        }
        try
        {
            // Any lookup failure below is swallowed and yields null, keeping the admin view
            // readable.
            String doctorId = prescriptionRepository.findById(prescriptionId)
                    .map(PrescriptionEntity::getDoctorId).orElse(null);
            if (StringUtils.isBlank(doctorId))
            {
                return null;
            }
            return doctorRepository.findById(doctorId).map(DoctorEntity::getKycPhotoUrl).orElse(null);
        }
        catch (Exception e)
        {
            log.warn("Could not resolve KYC photo for prescription {}.", prescriptionId, e);
            return null;
        }
    }

    /**
     * Whether a prescription type is subject to the fraud audit: PRE_ORDER_VC and
     * POST_ORDER_VC are not; any other type, or a blank one, is.
     */
    public boolean isEligibleType(String prescriptionType)
    {
        if (StringUtils.isBlank(prescriptionType))
        {
            // A blank type is audited, matching the rule that only the two VC types are excluded.
            return true;
        }
        return !"PRE_ORDER_VC".equalsIgnoreCase(prescriptionType)
                && !"POST_ORDER_VC".equalsIgnoreCase(prescriptionType);
    }

    /**
     * Record the doctor face-match webhook outcome: persist the verdict +
     * percentage into prescription_call_rating and alert the vendor's fraud
     * auditors on a face mismatch. Failures are logged and never thrown.
     */
    public void processDoctorFaceMatchResult(DoctorFaceMatchWebhookRequest request)
    {
        if (request == null || StringUtils.isBlank(request.getPrescriptionId()))
        {
            return;
        }
        String prescriptionId = request.getPrescriptionId();
        try
        {
            Optional<PrescriptionEntity> prxOpt = prescriptionRepository.findById(prescriptionId);
            // If the prescription is missing, vendorId is null. The threshold then falls back to
            // 70 and sendFraudAlert returns early, but the verdict is still stored.
            String vendorId = prxOpt.map(PrescriptionEntity::getVendorId).orElse(null);

            BigDecimal matchPercentage = toMatchPercentage(request.getSimilarity());
            int threshold = resolveMatchThreshold(vendorId);
            String verdict = resolveFaceMatchVerdict(request, matchPercentage, threshold);

            // The verdict is stored before any alert is sent, so a failing alert cannot lose it.
            // The catch below covers both steps.
            upsertFaceMatch(prescriptionId, verdict, matchPercentage, request.getEvidence());
            log.info("Stored face-match for rxId={} verdict={} match%={} threshold={}",
                    prescriptionId, verdict, matchPercentage, threshold);

            // Only a clear mismatch alerts the fraud auditors (WhatsApp + e-mail).
            if (FACE_MATCH_NOT_MATCHED.equals(verdict))
            {
                // Without a prescription row, the prescription id stands in as the pharmacy id in
                // the alert.
                String pharmacyId = prxOpt.map(PrescriptionEntity::getPharmacyId).orElse(prescriptionId);
                String clientName = resolveDoctorName(prxOpt.orElse(null));
                String reason = StringUtils.defaultIfBlank(request.getEvidence(),
                        "Doctor's face did not match the enrolled identity for this consultation.");
                sendFraudAlert(vendorId, pharmacyId, clientName, reason);
            }
        }
        catch (Exception e)
        {
            // A failed face-match write must never break the webhook flow.
            log.error("Failed to process doctor face-match for rxId={}", prescriptionId, e);
        }
    }

    /**
     * Convert the external similarity (0-1) into a stored percentage (0-100).
     */
    private BigDecimal toMatchPercentage(Double similarity)
    {
        if (similarity == null)
        {
            return null;
        }
        // Example: 0.75 becomes 75.00, and 0.5 becomes 50.00. Values outside 0-1 are not clamped.
        return BigDecimal.valueOf(similarity * 100D).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Resolve the match verdict from the webhook: an unevaluated comparison or a
     * missing percentage stays INCONCLUSIVE (never an alert); an evaluated
     * comparison matches when the percentage meets the threshold.
     */
    private String resolveFaceMatchVerdict(DoctorFaceMatchWebhookRequest request,
            BigDecimal matchPercentage, int thresholdPercent)
    {
        boolean evaluated = FACE_MATCH_STATUS_EVALUATED.equalsIgnoreCase(request.getStatus());
        // A non-EVALUATED status or a null similarity always gives INCONCLUSIVE, which never
        // raises an alert.
        if (!evaluated || matchPercentage == null)
        {
            return FACE_MATCH_INCONCLUSIVE;
        }
        // The comparison is inclusive: 70.00 against a threshold of 70 is MATCHED, while 69.99 is
        // NOT_MATCHED.
        return matchPercentage.doubleValue() >= thresholdPercent ? FACE_MATCH_MATCHED : FACE_MATCH_NOT_MATCHED;
    }

    /**
     * Match-acceptance threshold (percent) for a vendor, read from the
     * fraud.match.threshold.percent vendor property. Falls back to 70 when the
     * vendor is unknown or the value is unset or out of range (1-100).
     */
    private int resolveMatchThreshold(String vendorId)
    {
        if (StringUtils.isBlank(vendorId))
        {
            return 70;
        }
        Integer configured = commonUtilityComponent.getVendorIntegerPropertyOrDefault(
                vendorId, "@_@fraud.match.threshold.percent", 70);
        // Zero, negative or above-100 values revert to 70. A value of 100 means only a 100.00
        // match passes.
        if (configured == null || configured <= 0 || configured > 100)
        {
            return 70;
        }
        return configured;
    }

    /**
     * Create-or-update the prescription_call_rating row carrying the face-match
     * verdict + percentage. Reuses the latest row when one exists.
     */
    private void upsertFaceMatch(String prescriptionId, String verdict, BigDecimal matchPercentage, String evidence)
    {
        List<PrescriptionCallRatingEntity> existing = prescriptionCallRatingRepository
                .findAllByPrescriptionIdOrderByIdDesc(prescriptionId);
        // Only the newest row by id is updated; older rows for the prescription keep their values.
        PrescriptionCallRatingEntity entity = existing.isEmpty() ? new PrescriptionCallRatingEntity() : existing.get(0);
        // Prescription id and create time are set only on a new row, so an existing row keeps its
        // creation time.
        if (entity.getId() == null)
        {
            entity.setPrescriptionId(prescriptionId);
            entity.setCreateTimeMillis(System.currentTimeMillis());
        }
        entity.setFacialSnapshotAudit(verdict);
        entity.setMatchPercentage(matchPercentage);
        // Evidence is overwritten on every call, and a null evidence clears it.
        entity.setEvidenceReason(evidence);
        prescriptionCallRatingRepository.save(entity);
    }

    /**
     * Doctor name for the alert, falling back to the doctor id when the profile
     * can't be loaded.
     */
    private String resolveDoctorName(PrescriptionEntity prescription)
    {
        if (prescription == null || StringUtils.isBlank(prescription.getDoctorId()))
        {
            return "Unknown";
        }
        try
        {
            Optional<DoctorEntity> doctor = doctorRepository.findById(prescription.getDoctorId());
            if (doctor.isPresent())
            {
                DoctorDetails doctorDetails = doctorMapper.toDoctorDetails(doctor.get());
                return doctorDetails.getFullName();
            }
        } catch (Exception e)
        {
            log.warn("Could not load doctor {} for fraud alert.", prescription.getDoctorId());
        }
        // Reached when the doctor row is missing or loading it throws.
        return prescription.getDoctorId();
    }

    /**
     * WhatsApp + e-mail the vendor's configured fraud auditors on a face mismatch.
     * Uses vendor key fraud.auditor.contacts: entries "&#64;_&#64;"-separated
     * name-phone-email, joined by ",". A blank list is skipped with a warning.
     */
    private void sendFraudAlert(String vendorId, String pharmacyId, String clientName, String reason)
    {
        if (StringUtils.isBlank(vendorId))
        {
            return;
        }
        // Entries are separated by "," and fields within an entry by "@_@". A comma inside a name
        // therefore splits that entry.
        String raw = commonUtilityComponent.getVendorStringPropertyOrDefault(
                vendorId, "@_@fraud.auditor.contacts");
        if (StringUtils.isBlank(raw))
        {
            log.warn("Face match failed for pharmacy {} but no fraud auditors configured.", pharmacyId);
            return;
        }
        Set<String> phones = new HashSet<>();
        Set<EmailContact> emails = new HashSet<>();
        for (String record : raw.split(","))
        {
            if (StringUtils.isBlank(record))
            {
                continue;
            }
            // name-phone-email: "&#64;_&#64;"-separated.
            String[] fields = record.split(Pattern.quote("@_@"));
            // Missing trailing fields become empty strings. A name-only entry adds no recipient.
            String name = fields.length > 0 ? StringUtils.trimToEmpty(fields[0]) : "";
            String phone = fields.length > 1 ? StringUtils.trimToEmpty(fields[1]) : "";
            String email = fields.length > 2 ? StringUtils.trimToEmpty(fields[2]) : "";
            if (StringUtils.isNotBlank(phone))
            {
                // Phones are deduplicated by the set, so one number is messaged once even if it is
                // listed twice.
                phones.add(phone);
            }
            if (StringUtils.isNotBlank(email))
            {
                emails.add(new EmailContact(email, name));
            }
        }
        // WhatsApp and e-mail are sent independently; either list may be empty.
        if (CollectionUtils.isNotEmpty(phones))
        {
            msg91Repository.sendWhatsappForFraudAlert(
                    phones, pharmacyId, clientName, reason, fraudAlertWhatsappTemplate);
        }
        if (CollectionUtils.isNotEmpty(emails))
        {
            emailSender.sendFraudAlertEmail(emails, pharmacyId, clientName, reason);
        }
    }

    /***************************** Internals *****************************/

    /** Map a capture row to the admin view, resolving the doctor name + viewable URL. */
    private FraudCaptureItem toItem(DoctorFraudCaptureEntity row)
    {
        return FraudCaptureItem.builder().id(row.getId()).doctorId(row.getDoctorId())
                .doctorName(lookupDoctorName(row.getDoctorId())).prescriptionId(row.getPrescriptionId())
                .captureStage(row.getCaptureStage()).captureTimeMillis(row.getCaptureTimeMillis())
                .ipAddress(row.getIpAddress()).userAgent(row.getUserAgent())
                .imageStatus(row.getImageStatus()).errorReason(row.getErrorReason())
                .imageUrl(toViewableImageUrl(row.getImagePath())).build();
    }

    /** Resolve the stored media value (key/URL) to a viewable URL. */
    private String toViewableImageUrl(String imagePath)
    {
        if (StringUtils.isBlank(imagePath))
        {
            return null;
        }

        // Stored value is an S3 key -> presigned GET URL.
        if (!imagePath.startsWith("http://") && !imagePath.startsWith("https://"))
        {
            // The key is resolved against the bucket configured at read time, not at upload time.
            return s3Repository.generateGetPresignedUrlForBucket(fraudCaptureBucket, imagePath);
        }
        // Stored value is already the served URL.
        return imagePath;
    }

    /** Onboarding doctor id (doctor_entity.onboard_doctor_id) for the audit file name. */
    private String lookupOnboardingCode(String doctorId)
    {
        if (StringUtils.isBlank(doctorId))
        {
            // "NA" keeps the file name's field positions fixed when no onboarding code is known.
            return "NA";
        }
        try
        {
            Optional<DoctorEntity> doctor = doctorRepository.findById(doctorId);
            return (doctor.isPresent() && StringUtils.isNotBlank(doctor.get().getOnboardDoctorId()))
                    ? doctor.get().getOnboardDoctorId()
                    : "NA";
        }
        catch (Exception e)
        {
            log.warn("Could not load onboarding code for doctor {} in fraud capture.", doctorId);
            return "NA";
        }
    }

    /** Resolve the doctor's name for the watermark/audit; falls back to the doctor id. */
    private String lookupDoctorName(String doctorId)
    {
        if (StringUtils.isBlank(doctorId))
        {
            return "Unknown";
        }
        try
        {
            Optional<DoctorEntity> doctor = doctorRepository.findById(doctorId);
            if (!doctor.isPresent())
            {
                return doctorId;
            }
            DoctorEntity d = doctor.get();
            // Both names blank gives "". The watermark then prints "Unknown", while the admin view
            // shows an empty name.
            return StringUtils.trimToEmpty(StringUtils.defaultString(d.getFirstName()) + " "
                    + StringUtils.defaultString(d.getLastName())).trim();
        }
        catch (Exception e)
        {
            log.warn("Could not load doctor {} for fraud capture lookup.", doctorId);
            return doctorId;
        }
    }

    /** Whether a stage is one of the two screenshots that must be persisted for later audit. */
    public boolean isPersistableStage(String stage)
    {
        String s = normalizeStage(stage);
        // ACCEPT and HOLD are not persisted. Unknown stages normalise to ACCEPT, so they return
        // false.
        return STAGE_APPROVE.equals(s) || STAGE_REJECT.equals(s);
    }

    /** S3 bucket for audit-camera doctor capture. Blank -> stored locally. */
    @Value("${fraud.capture.s3.bucket:}")
    private String fraudCaptureBucket;

    /** S3 folder for the audit-camera capture (e.g. "fraud/"). Empty -> bucket root. */
    @Value("${fraud.capture.s3.folder:}")
    private String fraudCaptureFolder;

    /**
     * Resolve the fraud-capture S3 folder to an object-key prefix: trimmed, any
     * leading/trailing "/" stripped, then exactly one trailing "/". Empty -> bucket root.
     */
    private String resolveFraudCaptureFolder()
    {
        // Example: " /fraud/caps// " becomes "fraud/caps/". Inner double slashes such as "a//b"
        // are kept.
        String raw = StringUtils.trimToEmpty(fraudCaptureFolder).replaceAll("^/+", "").replaceAll("/+$", "");
        return raw.isEmpty() ? "" : raw + "/";
    }

    private String normalizeStage(String stage)
    {
        if (StringUtils.isBlank(stage))
        {
            return STAGE_ACCEPT;
        }
        // Matching is case-insensitive, so "approve" is stored as APPROVE.
        String s = stage.toUpperCase();
        if (STAGE_ACCEPT.equals(s) || STAGE_APPROVE.equals(s) || STAGE_REJECT.equals(s) || STAGE_HOLD.equals(s))
        {
            return s;
        }
        return STAGE_ACCEPT;
    }

    /**
     * Overlay a date-time + doctor-name + prescription-id watermark onto the image.
     */
    private byte[] watermark(byte[] imageBytes, String doctorName, String prescriptionId, long captureTimeMillis)
            throws IOException
    {
        // ImageIO.read returns null when no installed reader recognises the bytes; such input is
        // uploaded as received, without a watermark, but still under a .jpg name.
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(imageBytes));
        if (source == null)
        {
            // Could not decode - upload the original bytes rather than fail.
            return imageBytes;
        }
        // Redrawing onto an RGB canvas drops any alpha channel, which the standard ImageIO JPEG
        // writer cannot encode.
        BufferedImage canvas = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas.createGraphics();
        try
        {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(source, 0, 0, null);

            // Example: 640 px wide gives 12, raised to the 14 px minimum; 1920 px gives 38.
            int fontSize = Math.max(14, source.getWidth() / 50);
            g.setFont(new Font("SansSerif", Font.BOLD, fontSize));
            int padding = fontSize;
            int lineHeight = fontSize + 4;

            // A new SimpleDateFormat per call avoids sharing a non-thread-safe formatter across
            // async uploads. It formats in the JVM default time zone.
            String[] lines = new String[]
                    {new SimpleDateFormat(WATERMARK_TIME_FORMAT).format(new Date(captureTimeMillis)),
                            "Dr. " + StringUtils.defaultIfBlank(doctorName, "Unknown"), "Rx: " + prescriptionId};
            // Example: fontSize 14 gives a line height of 18, so the box is 3*18+14 = 68 px.
            int boxHeight = (lineHeight * lines.length) + padding;

            // A 45% black band keeps the white text readable over any background.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.45f));
            g.setColor(Color.BLACK);
            g.fillRect(0, source.getHeight() - boxHeight, source.getWidth(), boxHeight);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            g.setColor(Color.WHITE);

            // drawString takes a baseline, so the first line sits one lineHeight below the top of
            // the band.
            int y = source.getHeight() - boxHeight + lineHeight;
            for (String line : lines)
            {
                g.drawString(line, padding, y);
                y += lineHeight;
            }
        } finally
        {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(canvas, "jpg", out);
        return out.toByteArray();
    }
}

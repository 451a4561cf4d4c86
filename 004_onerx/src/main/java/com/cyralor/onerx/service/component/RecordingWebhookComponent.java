/*
 * Handles a recording-available notification. It checks the type and path, maps the path to the
 * owning call's vendor, prescription and pharmacy order, and picks the vendor the webhook goes to.
 * It then checks that vendor's opt-in property and skips recordings already found in successful
 * webhook history. Finally it loads the webhook config, signs an S3 URL and sends a PUT
 * order-status payload through webhookComponent. Only a bad type or a missing path throw; every
 * other reason to stop is logged and returns quietly.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.call.RecordingAvailableRequest;
import com.cyralor.onerx.model.order.OrderStatusResponseEntity;
import com.cyralor.onerx.service.chemist.component.ChemistWebhookRoutingComponent;
import com.cyralor.onerx.service.constant.WebhookEventEnum;
import com.cyralor.onerx.service.entity.CallAuditEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.entity.VideoCallAuditEntity;
import com.cyralor.onerx.service.entity.WebhookAuditHistoryEntity;
import com.cyralor.onerx.service.pojo.Webhook;
import com.cyralor.onerx.service.repository.CallAuditRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;
import com.cyralor.onerx.service.repository.S3Repository;
import com.cyralor.onerx.service.repository.VideoCallAuditRepository;
import com.cyralor.onerx.service.repository.WebhookAuditHistoryRepository;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

/**
 * Delivers the "call recording available" webhook.
 *
 * <p>The recording's object path is resolved to its call differently per type:
 * <ul>
 *   <li><b>AUDIO</b> - the path's basename is the call audit id.</li>
 *   <li><b>VIDEO</b> - a path segment is the video call's room name, which leads to the pharmacy
 *       order and thereby the prescription.</li>
 * </ul>
 * The download URL is a pre-signed S3 URL built from the bucket + path; delivery is skipped when
 * it cannot be generated.
 */
@Component(RecordingWebhookComponent.BEAN_NAME)
public class RecordingWebhookComponent {

    private static final Logger log = LogManager.getLogger(RecordingWebhookComponent.class);

    public static final String BEAN_NAME = "recordingWebhookComponent";

    /**
     * The only accepted type values, compared after trimming and upper-casing.
     */
    public static final String TYPE_AUDIO = "AUDIO";
    public static final String TYPE_VIDEO = "VIDEO";

    @Resource(name = "callAuditRepository")
    private CallAuditRepository callAuditRepository;

    @Resource(name = "videoCallAuditRepository")
    private VideoCallAuditRepository videoCallAuditRepository;

    @Resource(name = "prescriptionRepository")
    private PrescriptionRepository prescriptionRepository;

    @Resource(name = "webhookAuditHistoryEntity")
    private WebhookAuditHistoryRepository webhookAuditHistoryRepository;

    @Resource(name = "s3Repository")
    private S3Repository s3Repository;

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;

    @Resource(name = "webhookComponent")
    private WebhookComponent webhookComponent;

    @Resource(name = "chemistWebhookRoutingComponent")
    private ChemistWebhookRoutingComponent chemistWebhookRoutingComponent;

    @Resource(name = "commonUtilityComponent")
    private CommonUtilityComponent commonUtilityComponent;

    /**
     * Bucket used when the request names none.
     */
    @Value("${aws.bucket.name}")
    private String defaultBucketName;

    /** Minutes used to compute the expiry sent with the recording URL. */
    @Value("${aws.presigned.s3.url.duration.minutes:60}")
    private int presignedUrlDurationMinutes;

    public void processRecordingAvailable(final RecordingAvailableRequest request) throws UserInputException {
        // Type is checked before path, so a request wrong in both reports the type error.
        final String type = normalizeType(request);
        final String path = StringUtils.trimToNull(request.getPath());
        if (path == null) {
            throw new UserInputException("path is required");
        }

        // Anything other than AUDIO here is VIDEO, because normalizeType lets through only those
        // two values.
        final RecordingOwner owner = TYPE_AUDIO.equals(type) ? resolveAudioOwner(path) : resolveVideoOwner(path);
        if (owner == null) {
            log.warn("No call found for {} recording at {}; skipping webhook", type, path);
            return;
        }

        // The webhook may be delivered to a different vendor than the one owning the call.
        final String webhookVendorId = chemistWebhookRoutingComponent.resolveWebhookVendorId(
                owner.vendorId, owner.prescriptionId, owner.pharmacyOrderId);

        // The opt-in is read for the routed vendor, not the call's owner, with a separate property
        // per type and a default of off.
        if (!commonUtilityComponent.getVendorBooleanPropertyOrDefault(webhookVendorId,
                optInPropertyFor(type), false)) {
            log.info("Vendor {} has not opted in for {} recording webhooks", webhookVendorId, type);
            return;
        }

        final WebhookEventEnum event = TYPE_AUDIO.equals(type)
                ? WebhookEventEnum.AUDIO_RECORDING_AVAILABLE : WebhookEventEnum.VIDEO_RECORDING_AVAILABLE;

        // Skip paths already delivered successfully. The path is matched wrapped in quotes so a path
        // that is a prefix of another cannot produce a false match.
        if (alreadyDelivered(owner.pharmacyOrderId, event, path)) {
            log.info("Recording webhook for {} already delivered; skipping duplicate", path);
            return;
        }

        final Webhook webhookConfig;
        // A missing config is logged and delivery ends without an exception.
        try {
            webhookConfig = onerxCacheManager.getWebhookByVendorId(webhookVendorId);
        } catch (ResourceNotFoundException e) {
            log.error("Webhook config not found for vendorId = {}", webhookVendorId, e);
            return;
        }

        // Delivery needs the order-flow flag to be true (null counts as false) and a non-blank
        // endpoint.
        if (BooleanUtils.isTrue(webhookConfig.getOrderFlowEnabled())
                && !StringUtils.isBlank(webhookConfig.getOrderStatusWebhookEndpoint())) {

            // A request may name its own bucket; otherwise the configured default applies.
            final String bucket = StringUtils.defaultIfBlank(request.getBucket(), defaultBucketName);

            // Skip delivery when no download URL can be generated for the object.
            final String signedUrl = s3Repository.generateGetPresignedUrl(bucket, path);
            if (signedUrl == null) {
                log.error("Recording object {} not readable in bucket {}; skipping webhook", path, bucket);
                return;
            }

            // The expiry comes from its own clock read plus the configured minutes: with the
            // default 60, a URL made at time t gets t + 3,600,000 ms. recordingPath carries the
            // same trimmed path that alreadyDelivered searches for.
            final OrderStatusResponseEntity payload = OrderStatusResponseEntity.builder()
                    .pharmacyOrderId(owner.pharmacyOrderId)
                    .myrxPrescriptionReferenceId(owner.prescriptionId)
                    .status(event.name())
                    .updateTimeMillis(System.currentTimeMillis())
                    .recordingType(type)
                    .recordingPath(path)
                    .recordingUrl(signedUrl)
                    .recordingUrlExpiresAtMillis(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(presignedUrlDurationMinutes))
                    .build();

            // Sent as PUT to the order-status endpoint, with the routed vendor's authorization
            // token and the event name as a string.
            webhookComponent.processPrescriptionWebhookRequest(webhookVendorId, payload,
                    webhookConfig.getOrderStatusWebhookEndpoint(), owner.pharmacyOrderId,
                    HttpMethod.PUT,
                    owner.prescriptionId, webhookConfig,
                    prescriptionComponent.getAuthorizationToken(webhookVendorId),
                    event.name());
        } else {
            log.info("Order status webhook endpoint not configured for {}", webhookVendorId);
        }
    }

    /**
     * AUDIO maps to the audio property and any other value to the video property.
     */
    private static String optInPropertyFor(final String type) {
        return TYPE_AUDIO.equals(type) ? "@_@audio.recording.webhook.enabled"
                : "@_@video.recording.webhook.enabled";
    }

    private String normalizeType(final RecordingAvailableRequest request) throws UserInputException {
        // " audio " becomes "AUDIO", while null becomes "" and is rejected.
        final String type = StringUtils.upperCase(StringUtils.trimToEmpty(request.getType()));
        if (!TYPE_AUDIO.equals(type) && !TYPE_VIDEO.equals(type)) {
            throw new UserInputException("type must be AUDIO or VIDEO");
        }
        return type;
    }

    /** AUDIO: the file basename is the call audit id. */
    private RecordingOwner resolveAudioOwner(final String path) {
        // "recordings/abc123.mp3" is looked up as call audit id "abc123".
        final CallAuditEntity call = callAuditRepository.findById(basename(path)).orElse(null);
        if (call == null) {
            return null;
        }
        return new RecordingOwner(call.getVendorId(), call.getPrescriptionId(), call.getPharmacyOrderId());
    }

    /** VIDEO: a path segment is the room name of a {@code VideoCallAuditEntity}, then the order. */
    private RecordingOwner resolveVideoOwner(final String path) {
        // Take the first segment, without its extension, that matches a room name.
        VideoCallAuditEntity room = null;
        // Segments are tried in path order, one repository lookup each, stopping at the first
        // match. For "video/room-7/composed.mp4", "video" is tried before "room-7". Empty segments
        // from leading or doubled slashes are skipped.
        for (String segment : path.split("/")) {
            final String candidate = stripExtension(segment);
            if (StringUtils.isBlank(candidate)) {
                continue;
            }
            room = videoCallAuditRepository.findByRoomName(candidate).orElse(null);
            if (room != null) {
                break;
            }
        }
        if (room == null) {
            return null;
        }
        // The prescription is found by treating the room's pharmacy order id as the vendor
        // reference id. When none matches, the owner still comes back with a null prescription id
        // and delivery continues.
        final PrescriptionEntity prescription = prescriptionRepository
                .findByVendorPrescriptionRefrenceIdAndVendorId(room.getPharmacyOrderId(), room.getVendorId())
                .orElse(null);
        return new RecordingOwner(room.getVendorId(),
                prescription == null ? null : prescription.getId(), room.getPharmacyOrderId());
    }

    private boolean alreadyDelivered(final String pharmacyOrderId, final WebhookEventEnum event, final String path) {
        // Without an order id no history lookup is made, and the recording counts as not
        // delivered.
        if (StringUtils.isBlank(pharmacyOrderId)) {
            return false;
        }
        try {
            final List<WebhookAuditHistoryEntity> delivered = webhookAuditHistoryRepository
                    .findByPharmacyOrderIdAndEventNameAndStatus(pharmacyOrderId, event.name(), "Success");
            // Only rows with status "Success" for this order and event are checked, and a null
            // payload never matches.
            return delivered.stream().anyMatch(it -> StringUtils.contains(it.getPayload(), quotedPath(path)));
        } catch (Exception e) {
            log.error("Error while checking for an already delivered recording webhook", e);
            // Treat as not delivered.
            return false;
        }
    }

    /**
     * The quotes make "a/b.mp4" match a payload containing "a/b.mp4" but not one containing only
     * "a/b.mp4.bak".
     */
    private static String quotedPath(final String path) {
        return "\"" + path + "\"";
    }

    private static String basename(final String path) {
        // With no slash, or a trailing one, the segment is empty and the whole path is used; e.g.
        // "abc.wav" gives "abc".
        final String segment = StringUtils.substringAfterLast(path, "/");
        return stripExtension(StringUtils.isBlank(segment) ? path : segment);
    }

    private static String stripExtension(final String segment) {
        // Only the last extension is removed: "x.tar.gz" gives "x.tar", and text without a dot is
        // unchanged.
        return StringUtils.contains(segment, ".") ? StringUtils.substringBeforeLast(segment, ".") : segment;
    }

    /**
     * Immutable result of path resolution; prescriptionId may be null for video recordings.
     */
    private static final class RecordingOwner {
        private final String vendorId;
        private final String prescriptionId;
        private final String pharmacyOrderId;

        RecordingOwner(final String vendorId, final String prescriptionId, final String pharmacyOrderId) {
            this.vendorId = vendorId;
            this.prescriptionId = prescriptionId;
            this.pharmacyOrderId = pharmacyOrderId;
        }
    }
}

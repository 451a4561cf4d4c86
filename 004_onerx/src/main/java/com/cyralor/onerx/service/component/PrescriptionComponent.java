/*
 * Drives a prescription from its offer to doctors to a final status, and reports each step to the
 * vendor. Assignment either offers it directly to named doctors (notifications, socket pushes,
 * messages) or hands it to the assignment component. Scheduled drafts are picked up by time window
 * and started one by one, each in a fresh transaction through the proxied self reference. Doctor
 * actions pass through openPrescriptionOfDoctor, which checks vendor, ownership and open status
 * and lets an offered doctor claim the prescription. They then pass through close, which stamps
 * times, saves and, for a final status, expires offers, frees the doctor and may push the approved
 * PDF. Status changes, calls and cancellations then call sendOrderStatusWebhook, which skips
 * vendors without an order status endpoint.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.WebSocketMessage;
import com.cyralor.onerx.model.call.CallAudit;
import com.cyralor.onerx.model.order.AssignedDoctor;
import com.cyralor.onerx.model.order.AudioVideoAuditDetails;
import com.cyralor.onerx.model.order.OrderStatusResponseEntity;
import com.cyralor.onerx.model.order.PreferredConsultationTime;
import com.cyralor.onerx.model.prescription.AssignRxRequest;
import com.cyralor.onerx.model.prescription.InitiateCallResponseEntity;
import com.cyralor.onerx.model.prescription.PrescriptionAuditDetails;
import com.cyralor.onerx.model.prescription.PrescriptionAuditHistory;
import com.cyralor.onerx.model.prescription.PrescriptionDetails;
import com.cyralor.onerx.model.prescription.UpdatePrescriptionStatusRequest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.chemist.component.ChemistNotificationComponent;
import com.cyralor.onerx.service.constant.NotificationType;
import com.cyralor.onerx.service.constant.OnerxConstants;
import com.cyralor.onerx.service.constant.OrderCancellationReasonEnum;
import com.cyralor.onerx.service.constant.VendorPropertiesEnum;
import com.cyralor.onerx.service.constant.WebhookEventEnum;
import com.cyralor.onerx.service.entity.CallAuditEntity;
import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.entity.NotificationEntity;
import com.cyralor.onerx.service.entity.PatientEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.pojo.KnowlarityC2CRequest;
import com.cyralor.onerx.service.pojo.TwoWayCall;
import com.cyralor.onerx.service.pojo.TwoWayCallResponse;
import com.cyralor.onerx.service.pojo.VendorC2CRequest;
import com.cyralor.onerx.service.pojo.VendorClickToCallConfigurationDetails;
import com.cyralor.onerx.service.pojo.VoitekkC2CRequest;
import com.cyralor.onerx.service.pojo.Webhook;
import com.cyralor.onerx.service.pojo.prescription.ScheduledPrescriptionDetail;
import com.cyralor.onerx.service.repository.CallAuditRepository;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.PatientRepository;
import com.cyralor.onerx.service.repository.OrderRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;
import com.cyralor.onerx.service.repository.PrescriptionTranscriptionRepository;
import com.cyralor.onerx.service.repository.order.PrescriptionAuditRepository;
import com.cyralor.onerx.service.mapper.OrderMapper;
import com.cyralor.onerx.service.entity.PrescriptionTranscriptionEntity;
import com.cyralor.onerx.service.repository.S3Repository;
import com.cyralor.onerx.service.repository.VendorOauthServerRepository;
import com.cyralor.onerx.service.repository.notification.CommonC2CRepository;
import com.cyralor.onerx.service.repository.notification.KnowlarityRepository;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;
import com.cyralor.onerx.service.repository.notification.VoitekkRepository;
import com.cyralor.onerx.service.util.AesUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The life of a prescription after its order is placed: offering it to the doctors the scheduler
 * picks, starting scheduled ones when their time comes, the doctor's decision (approve, reject,
 * hold; or the validation of the customer's own prescription), the calls with the patient, the
 * printed prescription (PDF, HTML, JPEG) and the status webhooks to the vendor.
 */
@Component("prescriptionComponent")
public class PrescriptionComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(PrescriptionComponent.class);

    /**
     * Statuses are stored and compared as these exact strings, case-sensitively. Draft and Hold
     * count as open; the other three count as closed (see isClosed). Request input is mapped onto
     * them by checkStatusChange and checkValidation.
     */
    static final String DRAFT = "Draft";
    static final String HOLD = "Hold";
    static final String APPROVED = "Approved";
    static final String REJECTED = "Rejected";
    static final String CANCELED = "Canceled";

    /** The printed prescription's Thymeleaf template, as the order and webhook downloads name it. */
    static final String PRINT_TEMPLATE = "prescription/prescription-short";

    /** Where a vendor that places its own calls uploads each call's recording (a pre-signed S3 PUT URL). */
    static final String CALL_RECORDINGS = "call-recordings/";

    @Resource(name = PrescriptionRepository.BEAN_NAME)
    private PrescriptionRepository prescriptionRepository;

    @Resource(name = PatientRepository.BEAN_NAME)
    private PatientRepository patientRepository;

    @Resource(name = DoctorRepository.BEAN_NAME)
    private DoctorRepository doctorRepository;

    @Resource(name = CallAuditRepository.BEAN_NAME)
    private CallAuditRepository callAuditRepository;

    @Resource(name = CallAuditComponent.BEAN_NAME)
    private CallAuditComponent callAuditComponent;

    /**
     * Vendor details, webhook configuration and click-to-call configuration are all read through
     * this manager here.
     */
    @Resource(name = OnerxCacheManager.BEAN_NAME)
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = WebhookComponent.BEAN_NAME)
    private WebhookComponent webhookComponent;

    @Resource(name = VendorOauthServerRepository.BEAN_NAME)
    private VendorOauthServerRepository vendorOauthServerRepository;

    /**
     * Holds the per-doctor offer notifications. assignRxToDoctors reads and writes them, and
     * openPrescriptionOfDoctor reads them as the offer list. They are expired when a prescription
     * is claimed, closed or put off by callMeLater.
     */
    @Resource(name = NotificationComponent.BEAN_NAME)
    private NotificationComponent notificationComponent;

    @Resource(name = WSService.BEAN_NAME)
    private WSService wsService;

    /**
     * Owns doctor selection and doctor capacity. startAssignment asks it for doctors, and close
     * and callMeLater give the doctor back through releaseDoctor.
     */
    @Resource(name = AssignmentComponent.BEAN_NAME)
    private AssignmentComponent assignmentComponent;

    @Resource(name = DocumentPdfComponent.BEAN_NAME)
    private DocumentPdfComponent documentPdfComponent;

    /**
     * Told by close of every prescription that reaches a closed status.
     */
    @Resource(name = ChemistNotificationComponent.BEAN_NAME)
    private ChemistNotificationComponent chemistNotificationComponent;

    @Resource(name = Msg91Repository.BEAN_NAME)
    private Msg91Repository msg91Repository;

    @Resource(name = KnowlarityRepository.BEAN_NAME)
    private KnowlarityRepository knowlarityRepository;

    @Resource(name = VoitekkRepository.BEAN_NAME)
    private VoitekkRepository voitekkRepository;

    @Resource(name = CommonC2CRepository.BEAN_NAME)
    private CommonC2CRepository commonC2CRepository;

    @Resource(name = CommonUtilityComponent.BEAN_NAME)
    private CommonUtilityComponent commonUtilityComponent;

    /**
     * Used only to sign the upload URL for the recordings of calls the vendor places itself.
     */
    @Resource(name = S3Repository.BEAN_NAME)
    private S3Repository s3Repository;

    @Resource(name = OrderRepository.BEAN_NAME)
    private OrderRepository orderRepository;

    @Resource(name = "orderMapper")
    private OrderMapper orderMapper;

    @Resource(name = PrescriptionAuditRepository.BEAN_NAME)
    private PrescriptionAuditRepository prescriptionAuditRepository;

    @Resource(name = PrescriptionTranscriptionRepository.BEAN_NAME)
    private PrescriptionTranscriptionRepository prescriptionTranscriptionRepository;

    @Resource(name = PatientComponent.BEAN_NAME)
    private PatientComponent patientComponent;

    @Resource(name = DoctorComponent.BEAN_NAME)
    private DoctorComponent doctorComponent;

    /** This component through its proxy, so that its own transactional methods keep their transactions. */
    @Lazy
    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent self;

    /**
     * Base URL of this service; initiateCall puts it in front of the call-status callback path it
     * gives to one calling partner.
     */
    @Value("${onerx.basepath}")
    private String basePath;

    /** Signs the prescription id in the webhook URL a call partner is given (WebhookService checks it). */
    @Value("${onerx.webhook.knowlarity.api.key}")
    private String webhookApiKey;

    // ---- assignment ----

    /**
     * Offers the prescription to the doctors the scheduler picked: one NEW notification naming all
     * of them, a private message to each and a WhatsApp message. A closed prescription is left alone.
     */
    @Transactional(rollbackFor = Exception.class)
    public void assignRxToDoctors(final AssignRxRequest request) throws UserInputException {
        // A null id becomes the empty string, so the lookup always gets a non-null key and any
        // unknown id ends in the same UserInputException.
        final PrescriptionEntity rx = prescriptionRepository.findById(StringUtils.defaultString(request.getPrescriptionId()))
                .orElseThrow(() -> new UserInputException("Invalid prescription id"));
        // Closed here means Approved, Rejected or Canceled. A Draft or Hold prescription can be
        // offered again, and such a repeat offer runs this whole method once more.
        if (isClosed(rx.getStatus())) {
            log.info("Prescription {} is already {}; assignment ignored", rx.getId(), rx.getStatus());
            return;
        }
        // One timestamp serves the prescription, every notification and every socket message of
        // this offer. The first assignment time is kept across repeated offers, while
        // assignmentTimeMillis moves forward; executeScheduledPrescriptions compares the latter
        // with the schedule start.
        final long now = System.currentTimeMillis();
        rx.setAssigned(Boolean.TRUE);
        rx.setAssignmentTimeMillis(now);
        if (rx.getFirstAssignmentTimeMillis() == null) {
            rx.setFirstAssignmentTimeMillis(now);
        }
        rx.setUpdatedTimeMillis(now);
        prescriptionRepository.save(rx);

        // Looked up once and reused in notifications and messages. It is null when the patient id
        // is null, the patient is missing, or both name parts are blank (see nameOf).
        final String patientName = patientName(rx.getPatientId());
        // A doctor who still holds this prescription's NEW notification keeps that one on a repeated offer.
        final Map<String, NotificationEntity> offered = new HashMap<>();
        // putIfAbsent keeps only the first NEW notification returned for each user, so a user with
        // several NEW ones has just that first one reused below.
        notificationComponent.getAllNewNotificationByPrescriptionIdAndVendorId(rx.getId(), rx.getVendorId())
                .forEach(n -> offered.putIfAbsent(n.getUserId(), n));
        for (String doctorId : request.getDoctorIds()) {
            // One notification a doctor (his count and list read user_id); each names all the doctors offered to.
            final NotificationEntity earlier = offered.get(doctorId);
            // Reusing the earlier notification through toBuilder keeps its fields, including its
            // creation time; a fresh builder starts createTimeMillis at now. Doctors d1 and d2
            // give notifiedUserIds "d1,d2", in the collection's iteration order. The message reads
            // "New order R7 for Ann Lee", or only "New order R7" when there is no patient name.
            notificationComponent.save((earlier == null ? NotificationEntity.builder().createTimeMillis(now) : earlier.toBuilder())
                    .prescriptionId(rx.getId()).vendorId(rx.getVendorId())
                    .vendorPrescriptionRefrenceId(rx.getVendorPrescriptionRefrenceId()).patientName(patientName).userId(doctorId)
                    .notifiedUserIds(String.join(",", request.getDoctorIds())).status("NEW")
                    .message("New order " + rx.getVendorPrescriptionRefrenceId() + (patientName == null ? "" : " for " + patientName))
                    .orderTimeMillis(rx.getCreateTimeMillis())
                    .updateTimeMillis(now).build());
            // The socket push carries only the type, prescription, vendor and time, with no
            // patient data.
            wsService.notifyUser(doctorId, WebSocketMessage.builder().type(NotificationType.RX_ASSIGNMENT.name())
                    .prescriptionId(rx.getId()).vendorId(rx.getVendorId()).time(now).build());
        }
        // One call sends the doctor message to every requested doctor. The admin message follows
        // only when the vendor property is true (unset counts as false), and it goes to the
        // vendor's configured admin contact list.
        msg91Repository.sendWhatsAppToDoctor(request.getDoctorIds(), patientName, rx.getVendorPrescriptionRefrenceId());
        if (commonUtilityComponent.getVendorBooleanPropertyOrDefault(rx.getVendorId(), property(VendorPropertiesEnum.SEND_WHATSAPP_TO_ADMIN), false)) {
            msg91Repository.sendWhatsAppToAdmin(patientName, rx.getVendorPrescriptionRefrenceId(),
                    commonUtilityComponent.getVendorStringPropertyListValueOrDefault(rx.getVendorId(), property(VendorPropertiesEnum.ADMIN_WHATSAPP_CONTACTS)));
        }
    }

    /** Cancels a still-open prescription when no doctor can take it, and tells the vendor. */
    @Transactional(rollbackFor = Exception.class)
    public void cancelPrescriptionBecauseOfDoctorUnavailbility(final String prescriptionId) throws UserInputException, ForbiddenAccessException {
        // Canceling a prescription that is already closed does nothing. Repeated unavailability
        // signals neither fail nor send a second CANCELED event.
        final PrescriptionEntity rx = prescriptionRepository.findById(StringUtils.defaultString(prescriptionId))
                .orElseThrow(() -> new UserInputException("Invalid prescription id"));
        if (isClosed(rx.getStatus())) {
            return;
        }
        final long now = System.currentTimeMillis();
        // Status and reason are set before close, so close sees Canceled: it stamps the finishing
        // time, expires the offers, frees any doctor and tells the chemist side. The webhook then
        // goes out with no doctor attached.
        rx.setStatus(CANCELED);
        rx.setHoldOrRejectionReason(OrderCancellationReasonEnum.CANCELLED_DUE_TO_DOCTOR_UNAVILABILITY.getReason());
        close(rx, now);
        sendOrderStatusWebhook(rx.getVendorId(), rx.getId(), rx.getVendorPrescriptionRefrenceId(), WebhookEventEnum.CANCELED.name(),
                rx.getHoldOrRejectionReason(), now, null, null, null);
    }

    /**
     * Starts the scheduled prescriptions whose window opens within [windowStart, windowEnd]: each
     * still-draft one goes to assignment ({@link #startAssignment}). Returns those started.
     */
    public List<ScheduledPrescriptionDetail> executeScheduledPrescriptions(final long windowStart, final long windowEnd) {
        // Only scheduled drafts qualify, so a prescription on Hold or already closed is never
        // started here, even inside its window. The criteria are applied by the repository query,
        // and the results are collected into a list before any assignment starts.
        final List<PrescriptionEntity> due = new ArrayList<>();
        prescriptionRepository.findAll((root, query, cb) -> cb.and(cb.isTrue(root.get("isScheduled")),
                cb.equal(root.get("status"), DRAFT), cb.between(root.get("scheduleStartTimeMillis"), windowStart, windowEnd),
                // Consecutive runs' windows overlap: one already offered since its window opened is not started again.
                cb.or(cb.isNull(root.get("assignmentTimeMillis")),
                        cb.lessThan(root.<Long>get("assignmentTimeMillis"), root.<Long>get("scheduleStartTimeMillis")))))
                .forEach(due::add);
        final List<ScheduledPrescriptionDetail> started = new ArrayList<>();
        // Example: a prescription with scheduleStartTimeMillis 1000 that was offered at 1060 has
        // assignmentTimeMillis 1060, which is not below 1000, so a later run whose window still
        // covers 1000 skips it. One offered earlier, at 900, before callMeLater moved its start to
        // 1000, is picked up again.
        for (PrescriptionEntity rx : due) {
            try {
                // Calling through self rather than this lets startAssignment's REQUIRES_NEW take
                // effect. Each prescription commits or rolls back on its own, and a caught failure
                // is logged while the loop moves on. The patient name is read after the start only
                // for the returned summary.
                self.startAssignment(rx);
                started.add(ScheduledPrescriptionDetail.builder().prescriptionId(rx.getId())
                        .pharmacyOrderId(rx.getVendorPrescriptionRefrenceId()).vendorId(rx.getVendorId())
                        .patientName(patientName(rx.getPatientId())).build());
            } catch (SystemException | UserInputException e) {
                log.error("Scheduled prescription {} could not be assigned", rx.getId(), e);
            }
        }
        log.info("{} scheduled prescriptions started between {} and {}", started.size(), windowStart, windowEnd);
        return started;
    }

    /**
     * Finds the prescription its doctor: a booked consultation is offered to its own doctor; else
     * the vendor's scheduler picks the doctors (and offers them through POST
     * /v1/scheduler/assign-rx), or, for a vendor without the scheduler, its next active doctor in
     * turn gets the offer.
     */
    @Transactional(propagation = org.springframework.transaction.annotation.Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void startAssignment(final PrescriptionEntity rx) throws SystemException, UserInputException {
        // A prescription that already names a doctor skips selection and is offered to that doctor
        // alone. assignRxToDoctors is called directly on this object, so it runs inside this
        // method's new transaction and re-reads the prescription by id.
        if (rx.getDoctorId() != null) {
            assignRxToDoctors(new AssignRxRequest(rx.getId(), rx.getVendorId(), java.util.Collections.singleton(rx.getDoctorId())));
        } else if (assignmentComponent.isAsyncSupported(rx.getVendorId())) {
            log.info("Prescription {} handed to the scheduler", rx.getId());
            assignmentComponent.assignDoctors(rx.getVendorId(), rx.getId(), rx.getLanguagePreference(), null);
        } else {
            // The synchronous path yields at most one doctor. A null result leaves the
            // prescription untouched, still Draft and unassigned, with only a log line.
            final String doctorId = assignmentComponent.getSyncAssignedDoctor(rx.getVendorId(), rx.getLanguagePreference(), null);
            log.info("Prescription {} offered to doctor {}", rx.getId(), doctorId);
            if (doctorId != null) {
                assignRxToDoctors(new AssignRxRequest(rx.getId(), rx.getVendorId(), java.util.Collections.singleton(doctorId)));
            }
        }
    }

    /** The prescription follows its (re)booked appointment and the appointment's time window. */
    @Transactional(rollbackFor = Exception.class)
    public void moveToAppointment(final PrescriptionEntity rx, final String appointmentId, final PreferredConsultationTime window) {
        // A null window changes only the appointment id. A window without a start clears the
        // schedule: isScheduled becomes false and both times take the window's values, so
        // executeScheduledPrescriptions stops finding it. No status check is made here.
        rx.setAppointmentId(appointmentId);
        if (window != null) {
            rx.setIsScheduled(window.getStartTimeInMillis() != null);
            rx.setScheduleStartTimeMillis(window.getStartTimeInMillis());
            rx.setScheduleEndTimeMillis(window.getEndTimeInMillis());
        }
        rx.setUpdatedTimeMillis(System.currentTimeMillis());
        prescriptionRepository.save(rx);
    }

    // ---- the doctor's decision ----

    /**
     * Sets the status and reason of a prescription of the vendor that the doctor holds, then tells
     * the vendor. A prescription already approved, rejected or canceled keeps its status.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updatePrescriptionStatus(final String prescriptionId, final UpdatePrescriptionStatusRequest request,
                                         final String vendorId, final String doctorId)
            throws UserInputException, ForbiddenAccessException {
        // Input is validated before the prescription is read, so a bad status or a missing reason
        // fails without any lookup. openPrescriptionOfDoctor may set the doctor on an unclaimed
        // prescription, and close saves that together with the new status.
        final String status = checkStatusChange(request);
        final PrescriptionEntity rx = openPrescriptionOfDoctor(prescriptionId, vendorId, doctorId);
        final long now = System.currentTimeMillis();
        rx.setStatus(status);
        rx.setHoldOrRejectionReason(request.getReason());
        // Hold keeps the prescription open. It only raises the hold count, and close then saves it
        // without a finishing time, offer expiry or doctor release. The webhook event is the
        // canonical status upper-cased, for example Hold becomes HOLD and Approved becomes
        // APPROVED.
        if (HOLD.equals(status)) {
            rx.setOnHoldCount(rx.getOnHoldCount() + 1);
        }
        close(rx, now);
        sendOrderStatusWebhook(rx.getVendorId(), rx.getId(), rx.getVendorPrescriptionRefrenceId(), status.toUpperCase(),
                request.getReason(), now, assignedDoctor(rx.getDoctorId()), null, null);
    }

    /**
     * The doctor's verdict on the customer's own prescription: CUSTOMER_RX_APPROVED approves the
     * order's prescription, CUSTOMER_RX_REJECTED (with a reason) rejects it.
     */
    @Transactional(rollbackFor = Exception.class)
    public void performRxValidation(final String prescriptionId, final UpdatePrescriptionStatusRequest request,
                                    final String vendorId, final String doctorId)
            throws UserInputException, ForbiddenAccessException {
        // validationStatus keeps the raw request value, such as CUSTOMER_RX_REJECTED, while status
        // gets the mapped Rejected. The failure reason is stored only for a rejection, though
        // holdOrRejectionReason takes any reason given. The webhook event is the raw validation
        // value, not the mapped status.
        final String status = checkValidation(request);
        final PrescriptionEntity rx = openPrescriptionOfDoctor(prescriptionId, vendorId, doctorId);
        final long now = System.currentTimeMillis();
        rx.setValidationStatus(request.getStatus());
        rx.setValidationFailReason(REJECTED.equals(status) ? request.getReason() : null);
        rx.setRxValidationEndTimeMillis(now);
        rx.setStatus(status);
        rx.setHoldOrRejectionReason(request.getReason());
        close(rx, now);
        sendOrderStatusWebhook(rx.getVendorId(), rx.getId(), rx.getVendorPrescriptionRefrenceId(), request.getStatus(),
                request.getReason(), now, assignedDoctor(rx.getDoctorId()), null, null);
    }

    /** The prescription status a doctor's status change leads to: Approved, Rejected or Hold; a reason is needed but to approve. */
    static String checkStatusChange(final UpdatePrescriptionStatusRequest request) throws UserInputException {
        // Matching ignores case and surrounding spaces, and the canonical constant is returned, so
        // " hold " yields Hold. Approved needs no reason; Hold or Rejected without a non-blank
        // reason fails with a message naming the action. Any other value fails with the list of
        // the three allowed values.
        if (request == null || StringUtils.isBlank(request.getStatus())) {
            throw new UserInputException("Status is required");
        }
        for (String status : new String[] {APPROVED, REJECTED, HOLD}) {
            if (status.equalsIgnoreCase(request.getStatus().trim())) {
                if (!APPROVED.equals(status) && StringUtils.isBlank(request.getReason())) {
                    throw new UserInputException("Reason is required to " + (HOLD.equals(status) ? "hold" : "reject") + " a prescription");
                }
                return status;
            }
        }
        throw new UserInputException("Invalid status " + request.getStatus() + ". Supported values are Approved, Rejected, Hold.");
    }

    /** The prescription status a validation verdict leads to; a rejection needs its reason. */
    static String checkValidation(final UpdatePrescriptionStatusRequest request) throws UserInputException {
        // Unlike checkStatusChange, this comparison is exact, case included, so
        // customer_rx_approved or a value with spaces around it is rejected as invalid.
        if (request == null || StringUtils.isBlank(request.getStatus())) {
            throw new UserInputException("Validation status is required");
        }
        if (WebhookEventEnum.CUSTOMER_RX_APPROVED.name().equals(request.getStatus())) {
            return APPROVED;
        }
        if (WebhookEventEnum.CUSTOMER_RX_REJECTED.name().equals(request.getStatus())) {
            if (StringUtils.isBlank(request.getReason())) {
                throw new UserInputException("Reason is required to reject the customer prescription");
            }
            return REJECTED;
        }
        throw new UserInputException("Invalid validation status " + request.getStatus()
                + ". Supported values are CUSTOMER_RX_APPROVED, CUSTOMER_RX_REJECTED.");
    }

    /**
     * Null and any status other than these three count as open.
     */
    static boolean isClosed(final String status) {
        return APPROVED.equals(status) || REJECTED.equals(status) || CANCELED.equals(status);
    }

    private PrescriptionEntity openPrescriptionOfDoctor(final String prescriptionId, final String vendorId, final String doctorId)
            throws UserInputException, ForbiddenAccessException {
        // A null or ROOT vendor id sees the prescriptions of every vendor. Otherwise a
        // prescription of another vendor is reported as an invalid id, exactly like a missing one.
        // A null doctor id skips both the ownership check and the claim below.
        final PrescriptionEntity rx = prescriptionRepository.findById(StringUtils.defaultString(prescriptionId))
                .filter(p -> vendorId == null || "ROOT".equals(vendorId) || vendorId.equals(p.getVendorId()))
                .orElseThrow(() -> new UserInputException("Invalid prescription id"));
        // Ownership is checked before the closed check, so another doctor's prescription fails
        // with ForbiddenAccessException even when it is closed.
        if (doctorId != null && rx.getDoctorId() != null && !doctorId.equals(rx.getDoctorId())) {
            throw new ForbiddenAccessException("Prescription is assigned to another doctor");
        }
        if (isClosed(rx.getStatus())) {
            throw new UserInputException("Prescription is already " + rx.getStatus());
        }
        // An empty offer list lets any doctor claim the prescription. This method only sets the
        // field and does not save; the callers' later saves write it. Expiring the notifications
        // ends the offer for every doctor, the claiming one included.
        if (rx.getDoctorId() == null && doctorId != null) {
            // The first doctor to act on an offered prescription takes it; the offer ends for the others.
            final java.util.Set<String> offeredTo = notificationComponent.getNotifiedUserIds(rx.getId(), rx.getVendorId());
            if (!offeredTo.isEmpty() && !offeredTo.contains(doctorId)) {
                throw new ForbiddenAccessException("Prescription is not offered to this doctor");
            }
            rx.setDoctorId(doctorId);
            notificationComponent.expireNotificationByPrescriptionId(rx.getId(), rx.getVendorId());
        }
        return rx;
    }

    /**
     * Saves the prescription. A finished one stops being offered, frees its doctor in the scheduler
     * and closes its chemist consultation; an approved one is sent as a PDF to the vendor's
     * prescription-end webhook when it has one.
     */
    private void close(final PrescriptionEntity rx, final long now) throws ResourceNotFoundException {
        // Callers set status and reason first, and close derives the timestamps from that status.
        // For an approval, the approval time and the finishing time are both the same now.
        rx.setUpdatedTimeMillis(now);
        if (APPROVED.equals(rx.getStatus())) {
            rx.setApprovalTimeMillis(now);
        }
        if (isClosed(rx.getStatus())) {
            rx.setFinishingTimeMillis(now);
        }
        // The save comes before the side effects, so the stored status is already final when
        // offers are expired, the doctor is released and the chemist side is told.
        prescriptionRepository.save(rx);
        if (isClosed(rx.getStatus())) {
            notificationComponent.expireNotificationByPrescriptionId(rx.getId(), rx.getVendorId());
            // A canceled prescription that never had a doctor skips the release, but the chemist
            // side is still told, with a null doctor id.
            if (rx.getDoctorId() != null) {
                assignmentComponent.releaseDoctor(rx.getDoctorId(), rx.getVendorId(), rx.getId(), rx.getVendorPrescriptionRefrenceId());
            }
            chemistNotificationComponent.onPrescriptionFinalised(rx.getId(), rx.getDoctorId(), rx.getStatus(), rx.getHoldOrRejectionReason());
        }
        // The PDF is rendered after the approval time is set, so the print carries it. The token
        // is fetched before the upload. A token failure surfaces as an IllegalStateException,
        // which is unchecked, so it rolls back the caller's transaction and the approval with it.
        if (APPROVED.equals(rx.getStatus())) {
            final Webhook webhook = webhookOf(rx.getVendorId());
            if (webhook != null && StringUtils.isNotBlank(webhook.getWebhookUrlForPrescriptionEnd())) {
                webhookComponent.uploadPrescriptionWebhookWithRetries(rx.getVendorPrescriptionRefrenceId(), rx.getId(), rx.getVendorId(),
                        webhook, "Prescription_" + rx.getId() + ".pdf", documentPdfComponent.toPdf(template(rx, PRINT_TEMPLATE), printVariables(rx)),
                        getAuthorizationToken(rx.getVendorId()));
            }
        }
    }

    // ---- calls ----

    /**
     * The logged-in doctor calls the patient of the prescription through the vendor's primary
     * calling partner (Knowlarity, Voitekk, MSG91, or the vendor's own click-to-call endpoint).
     * A placed call is recorded and the vendor told; validateRx tells the doctor's screen whether
     * the vendor has the doctor validate the customer's own prescription.
     */
    @Transactional(rollbackFor = Exception.class)
    public InitiateCallResponseEntity initiateCall(final String prescriptionId) throws UserInputException, ForbiddenAccessException {
        // Doctor and vendor come from the logged-in context. Before any partner is contacted, the
        // prescription check may claim the prescription for this doctor, the patient must exist
        // and have a phone, and the caller must be a stored doctor.
        final String doctorId = getDoctorId();
        final PrescriptionEntity rx = openPrescriptionOfDoctor(prescriptionId, getVendorId(), doctorId);
        final PatientEntity patient = patientRepository.findById(StringUtils.defaultString(rx.getPatientId()))
                .orElseThrow(() -> new UserInputException("Patient of the prescription not found"));
        if (StringUtils.isBlank(patient.getPhone())) {
            throw new UserInputException("The patient has no phone number");
        }
        final DoctorEntity doctor = doctorRepository.findById(StringUtils.defaultString(doctorId))
                .orElseThrow(() -> new UserInputException("Only a doctor can call the patient"));
        final VendorClickToCallConfigurationDetails config = onerxCacheManager.getVendorClickToCallConfigurations(rx.getVendorId())
                .getCallConfigs().get(0);
        // Only the first click-to-call configuration is used. The partner name is upper-cased, and
        // a blank one falls back to the default name given here, so the switch compares upper-case
        // names only.
        final String partner = StringUtils.upperCase(StringUtils.defaultIfBlank(config.getCallingPartner(), "MSG91"));
        // The call's audit id; the recording a vendor uploads is named after it (see RecordingWebhookComponent).
        String callAuditId = null;
        final TwoWayCallResponse response;
        switch (partner) {
            case "KNOWLARITY":
                response = knowlarityRepository.initiate2WayCalling(KnowlarityC2CRequest.builder().source(doctor.getPhone())
                        .destination(patient.getPhone()).callerId(config.getCallerId()).build());
                break;
            case "VOITEKK":
                response = voitekkRepository.initiate2WayCalling(VoitekkC2CRequest.builder().agentId(doctor.getAgentId())
                        .destination(patient.getPhone()).callerId(config.getCallerId()).referenceId(rx.getId()).build());
                break;
            case "MSG91":
                // This partner reports call outcomes to a callback on this service. The signature
                // parameter is a hash of the prescription id under the webhook key, which lets the
                // callback be tied to this prescription.
                response = msg91Repository.initiate2WayCalling(TwoWayCall.builder().callerId(config.getCallerId()).source(doctor.getPhone())
                        .destination(patient.getPhone()).webhook(basePath + "/api/1rx/v1/webhooks/msg91/" + rx.getId()
                                + "?signature=" + AesUtil.computeHash(webhookApiKey, rx.getId())).build());
                break;
            default:
                // Any partner name not listed above means the vendor's own endpoint. The audit id
                // is drawn before the call so the pre-signed upload URL can already carry it, as
                // call-recordings/<id>.mp3.
                callAuditId = java.util.UUID.randomUUID().toString();
                response = commonC2CRepository.makeVendorSpeificC2C(new VendorC2CRequest(rx.getVendorPrescriptionRefrenceId(),
                        doctor.getPhone(), s3Repository.generatePutPresignedUrl(CALL_RECORDINGS + callAuditId + ".mp3")), config);
        }
        // This is read before the outcome check, so both the failure result and the success result
        // tell the screen whether validation applies; an unset property counts as false.
        final boolean validateRx = commonUtilityComponent.getVendorBooleanPropertyOrDefault(rx.getVendorId(),
                property(VendorPropertiesEnum.ALLOW_RX_VALIDATION), false);
        // A null response, a success flag other than true, or missing data all count as failure.
        // Nothing is then saved, audited or sent, and the method returns a false result instead of
        // throwing.
        if (response == null || !Boolean.TRUE.equals(response.getSuccess()) || response.getData() == null) {
            log.warn("Call for prescription {} through {} failed: {}", rx.getId(), partner, response == null ? null : response.getMessage());
            return new InitiateCallResponseEntity(false, validateRx);
        }
        final long now = System.currentTimeMillis();
        // On success the prescription is saved with a new update time, which also writes a doctor
        // claimed above.
        rx.setUpdatedTimeMillis(now);
        prescriptionRepository.save(rx);
        // The audit record's id is the random id for vendor-placed calls and the partner's call
        // uuid otherwise. callUuid is always the partner's uuid, which the vendor-placed call
        // webhook later matches on.
        final String callId = response.getData().getUuid();
        callAuditComponent.createCallAuditrecord(CallAudit.builder().id(StringUtils.defaultIfBlank(callAuditId, callId)).callUuid(callId).vendorId(rx.getVendorId())
                .prescriptionId(rx.getId()).doctorId(doctorId).pharmacyOrderId(rx.getVendorPrescriptionRefrenceId()).initTimeMillis(now)
                .updateTimeMillis(now).status("Initiated").callingPartner(partner).callerId(config.getCallerId()).build());
        // DOCTOR_CALLED carries the doctor and the configured caller id, but no reason.
        sendOrderStatusWebhook(rx.getVendorId(), rx.getId(), rx.getVendorPrescriptionRefrenceId(), WebhookEventEnum.DOCTOR_CALLED.name(),
                null, now, assignedDoctor(doctorId), config.getCallerId(), null);
        return new InitiateCallResponseEntity(true, validateRx);
    }

    /**
     * The patient asks to be called later: the prescription goes back to draft, off the doctor,
     * and is offered again after the delay (one of 15, 30, 60 or 120 minutes). Beyond the vendor's
     * call-later limit the order is canceled instead.
     */
    @Transactional(rollbackFor = Exception.class)
    public void callMeLater(final String prescriptionId, final Integer delayMinutes) throws UserInputException, ForbiddenAccessException {
        // The delay is checked before anything is read, so a null delay or one outside the allowed
        // set fails at once.
        if (delayMinutes == null || !OnerxConstants.CALL_ME_LATER_DELAY_MINUTES.contains(delayMinutes)) {
            throw new UserInputException("Invalid delay. Supported values are " + OnerxConstants.CALL_ME_LATER_DELAY_MINUTES + " minutes");
        }
        final PrescriptionEntity rx = openPrescriptionOfDoctor(prescriptionId, getVendorId(), getDoctorId());
        // The vendor permission is checked after the prescription check, so a closed or foreign
        // prescription fails first, with its own message.
        if (!commonUtilityComponent.getVendorBooleanPropertyOrDefault(rx.getVendorId(), property(VendorPropertiesEnum.ALLOW_CALL_ME_LATER), false)) {
            throw new UserInputException("Call me later is not enabled for this vendor");
        }
        final long now = System.currentTimeMillis();
        final String doctorId = rx.getDoctorId();
        // The count is raised before the limit check and saved on either path. With a limit of 2,
        // the third request makes the count 3, which exceeds 2, so the order is canceled instead
        // of rescheduled.
        rx.setCallLaterCount(rx.getCallLaterCount() + 1);
        if (callLaterLimitReached(rx.getCallLaterCount(), commonUtilityComponent.getCallMeLaterLimit(rx.getVendorId()))) {
            rx.setStatus(CANCELED);
            rx.setHoldOrRejectionReason(OrderCancellationReasonEnum.CANCELLED_DUE_TO_CALL_LATER_LIMIT.getReason());
            close(rx, now);
            sendOrderStatusWebhook(rx.getVendorId(), rx.getId(), rx.getVendorPrescriptionRefrenceId(), WebhookEventEnum.CANCELED.name(),
                    rx.getHoldOrRejectionReason(), now, null, null, null);
            return;
        }
        // Rescheduling returns the prescription to Draft with no doctor. Its window runs from now
        // plus the delay to now plus twice the delay; for 15 minutes that is now+900000 to
        // now+1800000 ms. Its earlier assignment time lies below the new start, so a run whose
        // window covers that start offers it again.
        rx.setStatus(DRAFT);
        rx.setAssigned(Boolean.FALSE);
        rx.setDoctorId(null);
        rx.setIsScheduled(Boolean.TRUE);
        rx.setScheduleStartTimeMillis(now + TimeUnit.MINUTES.toMillis(delayMinutes));
        rx.setScheduleEndTimeMillis(now + TimeUnit.MINUTES.toMillis(2L * delayMinutes));
        rx.setUpdatedTimeMillis(now);
        prescriptionRepository.save(rx);
        // The doctor id was captured before it was cleared, so the scheduler can still free that
        // doctor. The offers are expired after the save.
        notificationComponent.expireNotificationByPrescriptionId(rx.getId(), rx.getVendorId());
        if (doctorId != null) {
            assignmentComponent.releaseDoctor(doctorId, rx.getVendorId(), rx.getId(), rx.getVendorPrescriptionRefrenceId());
        }
    }

    /** The call-later count goes past the vendor's limit (a limit of 2 allows two call-laters; the third cancels). */
    static boolean callLaterLimitReached(final int callLaterCount, final int limit) {
        // The comparison is strictly greater, so a count equal to the limit is still allowed, and
        // a limit of 0 cancels on the first call-later.
        return callLaterCount > limit;
    }

    /** Records the outcome of a call with the patient and tells the vendor whether it connected. */
    public void processCallWebhookMessage(final CallAudit callAudit) throws ResourceNotFoundException, ForbiddenAccessException {
        // When no prescription is found after the audit update, the method ends quietly: the audit
        // is updated but no webhook is sent.
        final PrescriptionEntity rx = recordCall(callAudit, false);
        if (rx == null) {
            return;
        }
        // Only a status equal to Completed, in any case, counts as a connected call. Every other
        // status, null included, becomes DOCTOR_CALL_FAILED with the audit's failure reason. The
        // event time is when this message is processed, not the call's own time.
        final boolean completed = "Completed".equalsIgnoreCase(callAudit.getStatus());
        sendOrderStatusWebhook(rx.getVendorId(), rx.getId(), rx.getVendorPrescriptionRefrenceId(),
                completed ? WebhookEventEnum.DOCTOR_CALL_COMPLETED.name() : WebhookEventEnum.DOCTOR_CALL_FAILED.name(),
                completed ? null : callAudit.getFailureReason(), System.currentTimeMillis(), assignedDoctor(rx.getDoctorId()),
                callAudit.getCallerId(), null);
    }

    /** Records the outcome of a call that the vendor placed itself, keyed by the call's uuid; no webhook goes back. */
    public void processCallWebhookMessageWithoutSendingStatusWebhook(final CallAudit callAudit) throws UserInputException {
        recordCall(callAudit, true);
    }

    private PrescriptionEntity recordCall(final CallAudit callAudit, final boolean byCallUuid) throws ResourceNotFoundException {
        // Null input and a missing id both throw before any update. For vendor-placed calls a
        // blank id is first filled from the call uuid, so such a webhook may carry only the uuid.
        if (callAudit == null) {
            throw new ResourceNotFoundException("Empty call webhook");
        }
        if (byCallUuid && StringUtils.isBlank(callAudit.getId())) {
            callAudit.setId(callAudit.getCallUuid());
        }
        if (StringUtils.isBlank(callAudit.getId())) {
            throw new ResourceNotFoundException("No call id in the call webhook");
        }
        // The audit component updates the record and returns its prescription id; a null id is
        // looked up as the empty string.
        final String prescriptionId = byCallUuid ? callAuditComponent.updateCallAuditRecordByCallUuid(callAudit)
                : callAuditComponent.updateCallAuditRecord(callAudit);
        return prescriptionRepository.findById(StringUtils.defaultString(prescriptionId)).orElse(null);
    }

    /** The recorded calls of the caller's order that have an audio file, oldest first. */
    public List<AudioVideoAuditDetails> getPrescriptionAudioFileUrlsByOrderId(final String pharmacyOrderId) throws UserInputException {
        // The order is looked up within the caller's vendor only, so another vendor's order id is
        // an invalid id. Calls without an audio URL are left out, and every entry is typed AUDIO.
        final String vendorId = getVendorId();
        final PrescriptionEntity rx = prescriptionRepository.findByVendorPrescriptionRefrenceIdAndVendorId(pharmacyOrderId, vendorId)
                .orElseThrow(() -> new UserInputException("Invalid pharmacy order id"));
        final List<AudioVideoAuditDetails> list = new ArrayList<>();
        for (CallAuditEntity call : callAuditRepository.findAllByPrescriptionIdAndVendorIdOrderByInitTimeMillisAsc(rx.getId(), vendorId)) {
            if (StringUtils.isNotBlank(call.getAudioFileUrl())) {
                list.add(new AudioVideoAuditDetails(call.getCallUuid(), "AUDIO", call.getAudioFileUrl(), call.getCallStartTime(),
                        call.getDuration(), call.getStatus()));
            }
        }
        return list;
    }

    // ---- reading and printing ----

    public PrescriptionDetails getPrescriptionDetails(final String prescriptionId) throws UserInputException {
        // The result maps through details, which also reads the patient's name.
        return details(prescriptionRepository.findById(StringUtils.defaultString(prescriptionId))
                .orElseThrow(() -> new UserInputException("Invalid prescription id")));
    }

    /**
     * The doctor's next open (draft or on hold) prescription of the vendor, oldest first; after the
     * current one when it is given. Null when there is none.
     */
    public String getNextPrescriptionId(final String vendorId, final String doctorId, final String currentPrescriptionId)
            throws UserInputException {
        // A blank vendor or doctor fails first. Without a current id the first open prescription
        // is returned; with one, the repository query for the next one after it is used.
        if (StringUtils.isAnyBlank(vendorId, doctorId)) {
            throw new UserInputException("Vendor and doctor are required");
        }
        return StringUtils.isBlank(currentPrescriptionId) ? prescriptionRepository.getNextDraftOrHoldPrescriptionId(vendorId, doctorId)
                : prescriptionRepository.getNextDraftOrHoldPrescriptionIdAfterCurrentPrx(vendorId, doctorId, currentPrescriptionId);
    }

    /**
     * Everything recorded about a prescription, for review: the order as received, the
     * prescription, its patient and doctor, its calls (with their transcripts) and the history of
     * its status changes.
     */
    public PrescriptionAuditDetails getPrescriptionAudit(final String prescriptionId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The authorization check runs right after the lookup, before any related data is read.
        final PrescriptionEntity rx = prescriptionRepository.findById(StringUtils.defaultString(prescriptionId))
                .orElseThrow(() -> new UserInputException("Invalid prescription id"));
        checkAuthorizationContext(rx.getId(), rx.getVendorId());
        final PrescriptionAuditDetails audit = new PrescriptionAuditDetails();
        audit.setPharmacyOrderId(rx.getVendorPrescriptionRefrenceId());
        // The order as received is included only when an order with this vendor and pharmacy order
        // id exists; otherwise the request and the order time stay unset.
        final java.util.Optional<com.cyralor.onerx.service.entity.OrderEntity> order = orderRepository
                .findByVendorIdAndPharmacyOrderId(rx.getVendorId(), rx.getVendorPrescriptionRefrenceId());
        if (order.isPresent()) {
            audit.setOrderRequest(orderMapper.toOrderRequest(order.get()));
            audit.setOrderTimeMills(order.get().getOrderTimeMills());
        }
        audit.setPrescriptionDetails(details(rx));
        if (rx.getPatientId() != null) {
            audit.setPatientDetails(patientComponent.getPatientDetails(rx.getPatientId(), rx.getVendorId()));
        }
        if (rx.getDoctorId() != null) {
            audit.setDoctorDetails(doctorComponent.getDoctorDetails(rx.getDoctorId(), rx.getVendorId()));
        }
        // Transcripts are read oldest first and put by audit id, so when one call has several, the
        // newest wins: transcripts created at 100 and 200 for audit a1 leave the one from 200.
        // Transcripts without an audit id are dropped.
        final Map<String, String> transcripts = new HashMap<>();
        for (PrescriptionTranscriptionEntity t : prescriptionTranscriptionRepository.findAllByPrescriptionIdOrderByCreateTimeMillisAsc(rx.getId())) {
            if (t.getAuditId() != null) {
                transcripts.put(t.getAuditId(), t.getTranscript());
            }
        }
        // Each stored call is copied property by property into the response type, skipping
        // billingDetails, and then given the transcript matched on the call's id.
        for (CallAuditEntity call : callAuditRepository.findAllByPrescriptionIdOrderByInitTimeMillisAsc(rx.getId())) {
            final CallAudit ca = new CallAudit();
            org.springframework.beans.BeanUtils.copyProperties(call, ca, "billingDetails");
            ca.setTranscript(transcripts.get(call.getId()));
            audit.getCallAudits().add(ca);
        }
        // Each history entry's doctor is looked up separately to add the name; an entry without a
        // doctor, or with an unknown one, gets a null name.
        for (com.cyralor.onerx.service.entity.PrescriptionAuditHistoryEntity h : prescriptionAuditRepository.findAllByPrescriptionId(rx.getId())) {
            final PrescriptionAuditHistory history = new PrescriptionAuditHistory();
            org.springframework.beans.BeanUtils.copyProperties(h, history);
            final AssignedDoctor doctor = assignedDoctor(h.getDoctorId());
            history.setDoctorName(doctor == null ? null : doctor.getName());
            audit.getPrescriptionAudits().add(history);
        }
        return audit;
    }

    /** The printed prescription as a PDF, by prescription id. */
    public byte[] getPrescriptionInByte(final String prescriptionId, final String template) throws UserInputException {
        // The lookup is by id alone, with no vendor scope. The vendor's own template, when set,
        // replaces the one asked for.
        final PrescriptionEntity rx = prescriptionRepository.findById(StringUtils.defaultString(prescriptionId))
                .orElseThrow(() -> new UserInputException("Invalid prescription id"));
        return documentPdfComponent.toPdf(template(rx, template), printVariables(rx));
    }

    /** The caller's order's printed prescription as a PDF. */
    public byte[] downloadPrescriptionByVendorPrescriptionReferenceId(final String pharmacyOrderId, final String template)
            throws UserInputException {
        // Rendering is the same as getPrescriptionInByte, but the prescription is found by
        // pharmacy order id within the caller's vendor.
        final PrescriptionEntity rx = orderPrescription(pharmacyOrderId);
        return documentPdfComponent.toPdf(template(rx, template), printVariables(rx));
    }

    public String downloadHtmlPrescriptionByVendorPrescriptionReferenceId(final String pharmacyOrderId, final String template)
            throws UserInputException {
        final PrescriptionEntity rx = orderPrescription(pharmacyOrderId);
        // Template choice and variables are the same as for the PDF; the result is returned as
        // HTML text instead of PDF bytes.
        return documentPdfComponent.toHtml(template(rx, template), printVariables(rx));
    }

    /** Each page of the order's printed prescription as a JPEG image. */
    public List<byte[]> downloadJpegPrescriptionByVendorPrescriptionReferenceId(final String pharmacyOrderId, final String template)
            throws UserInputException, SystemException {
        // The PDF is rendered first; a null PDF gives an empty list, not an error.
        final byte[] pdf = downloadPrescriptionByVendorPrescriptionReferenceId(pharmacyOrderId, template);
        final List<byte[]> pages = new ArrayList<>();
        if (pdf == null) {
            return pages;
        }
        // Pages are rendered in order at 150 DPI in RGB and each is written as a separate JPEG, so
        // list index i is page i+1. An A4 page (8.27 x 11.69 in) comes out at about 1240 x 1754
        // pixels. try-with-resources closes the document, and a read or encode error becomes a
        // SystemException.
        try (PDDocument document = PDDocument.load(pdf)) {
            final PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                final BufferedImage image = renderer.renderImageWithDPI(i, 150, ImageType.RGB);
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", out);
                pages.add(out.toByteArray());
            }
        } catch (IOException e) {
            throw new SystemException("Could not render the prescription as JPEG", e);
        }
        return pages;
    }

    private PrescriptionEntity orderPrescription(final String pharmacyOrderId) throws UserInputException {
        // Shared by the three order downloads; the vendor comes from the caller's context.
        return prescriptionRepository.findByVendorPrescriptionRefrenceIdAndVendorId(pharmacyOrderId, getVendorId())
                .orElseThrow(() -> new UserInputException("Invalid pharmacy order id"));
    }

    /** What the prescription templates read: prescription, patient, doctor and the doctor's print configuration. */
    /** The vendor's own print template (vendor property print.rx.template.name), else the one asked for. */
    private String template(final PrescriptionEntity rx, final String template) {
        // A blank or unset vendor property falls back to the requested name. A vendor with its own
        // template name always prints with it, whatever template the caller asks for.
        return StringUtils.defaultIfBlank(commonUtilityComponent.getVendorStringPropertyOrDefault(rx.getVendorId(),
                property(VendorPropertiesEnum.PRINT_RX_TEMPLATE_NAME)), template);
    }

    private static String property(final VendorPropertiesEnum property) {
        // Every vendor property key in this class passes through here, which puts a fixed marker
        // before the enum's name.
        return "@_@" + property.getName();
    }

    private Map<String, Object> printVariables(final PrescriptionEntity rx) {
        // Any entry may be null: patient and doctor when their id is unset or not found, and
        // config when there is no doctor. A template must therefore handle a prescription that no
        // doctor has claimed yet.
        final Map<String, Object> variables = new HashMap<>();
        variables.put("prescription", details(rx));
        variables.put("patient", rx.getPatientId() == null ? null : patientRepository.findById(rx.getPatientId()).orElse(null));
        final DoctorEntity doctor = rx.getDoctorId() == null ? null : doctorRepository.findById(rx.getDoctorId()).orElse(null);
        variables.put("doctor", doctor);
        variables.put("config", doctor == null ? null : doctor.getPrescriptionConfig());
        return variables;
    }

    private PrescriptionDetails details(final PrescriptionEntity rx) {
        // Only the fields listed are mapped. The patient's name costs a repository read on every
        // call.
        final PrescriptionDetails details = new PrescriptionDetails();
        details.setId(rx.getId());
        details.setPatientId(rx.getPatientId());
        details.setPatientName(patientName(rx.getPatientId()));
        details.setStatus(rx.getStatus());
        details.setType(rx.getPrxType());
        details.setHoldOrRejectionReason(rx.getHoldOrRejectionReason());
        details.setApprovedTimeMillis(rx.getApprovalTimeMillis());
        details.setUpdatedTimeMillis(rx.getUpdatedTimeMillis());
        details.setVendorId(rx.getVendorId());
        details.setVideoConsultationUrl(rx.getVideoConsultationUrl());
        return details;
    }

    private String patientName(final String patientId) {
        // A null id returns at once without a read, and a missing patient also gives null.
        if (patientId == null) {
            return null;
        }
        return patientRepository.findById(patientId).map(PrescriptionComponent::nameOf).orElse(null);
    }

    private static String nameOf(final PatientEntity p) {
        // Missing parts count as empty, and trimToNull removes the joining space. First name Ann
        // with no last name gives "Ann", and neither part gives null.
        return StringUtils.trimToNull(StringUtils.defaultString(p.getFirstName()) + " " + StringUtils.defaultString(p.getLastName()));
    }

    public AssignedDoctor assignedDoctor(final String doctorId) {
        // normalizeSpace trims and collapses whitespace, so first name "Ann " and last name "Lee"
        // give "Ann Lee". A null id or an unknown doctor gives null, and the webhooks then send no
        // doctor.
        if (doctorId == null) {
            return null;
        }
        return doctorRepository.findById(doctorId).map(d -> AssignedDoctor.builder().id(d.getId())
                .name(StringUtils.normalizeSpace(StringUtils.defaultString(d.getFirstName()) + " " + StringUtils.defaultString(d.getLastName())))
                .build()).orElse(null);
    }

    // ---- vendor webhooks ----

    /** The vendor's OAuth token for its webhooks, or null when the vendor has no auth server configured. */
    public String getAuthorizationToken(final String vendorId) throws ResourceNotFoundException {
        // A ForbiddenAccessException from the vendor lookup is turned into an unchecked
        // IllegalStateException, so callers declare only ResourceNotFoundException. Being
        // unchecked, it also rolls back a surrounding Spring transaction.
        final VendorDetails vendor;
        try {
            vendor = onerxCacheManager.getVendor(vendorId);
        } catch (ForbiddenAccessException e) {
            throw new IllegalStateException("Vendor " + vendorId + " is not readable here", e);
        }
        // With no vendor, no auth configuration or a blank auth URL, the webhooks are sent with a
        // null token.
        if (vendor == null || vendor.getVendorAuthServerConfig() == null
                || StringUtils.isBlank(vendor.getVendorAuthServerConfig().getAuthUrl())) {
            return null;
        }
        try {
            return vendorOauthServerRepository.getAutorizationToken(vendor.getVendorAuthServerConfig());
        } catch (SystemException e) {
            // No webhook goes out unauthenticated: the failure stops the send.
            throw new IllegalStateException("Could not get the authorization token of vendor " + vendorId, e);
        }
    }

    /** The vendor's order notification interval in millis; null when the vendor or its interval is unknown. */
    public Long getOrderNotificationTimeoutMillis(final String vendorId) {
        // Any exception, an unknown vendor included, is logged and turned into null, so callers
        // must read null as having no interval.
        try {
            final VendorDetails vendor = onerxCacheManager.getVendor(vendorId);
            return vendor == null ? null : vendor.getRxNotificationInterval();
        } catch (Exception e) {
            log.warn("No notification timeout for vendor {}", vendorId, e);
            return null;
        }
    }

    /**
     * Sends one status event of an order to the vendor's order status webhook. The last three
     * values are the assigned doctor, the caller id and the hold-threshold flag, each optional.
     */
    public void sendOrderStatusWebhook(final String vendorId, final String prescriptionId, final String orderId, final String event,
                                       final String reason, final long eventTimeMillis, final AssignedDoctor doctor,
                                       final String callerId, final Boolean maxHoldThresholdReached)
            throws ResourceNotFoundException, ForbiddenAccessException {
        // Reason, doctor, caller id and hold flag are copied into the payload as given, nulls
        // included. The event name becomes the payload's status and is also passed to send.
        final OrderStatusResponseEntity payload = OrderStatusResponseEntity.builder().pharmacyOrderId(orderId)
                .myrxPrescriptionReferenceId(prescriptionId).status(event).reason(reason).updateTimeMillis(eventTimeMillis)
                .doctor(doctor).callerId(callerId).maxHoldThresholdReached(maxHoldThresholdReached).build();
        send(vendorId, payload, event);
    }

    /** Forwards a video consultation event to the vendor of the prescription it names. */
    public void sendVideoConsultationStatusAsWebhook(final OrderStatusResponseEntity status) throws UserInputException, ForbiddenAccessException {
        // The prescription is found by the status's own reference id, and its vendor decides where
        // the event goes. The given object is changed in place: a missing pharmacy order id is
        // filled from the prescription, and a missing time with now.
        final PrescriptionEntity rx = prescriptionRepository.findById(StringUtils.defaultString(status.getMyrxPrescriptionReferenceId()))
                .orElseThrow(() -> new UserInputException("Invalid prescription id"));
        if (status.getPharmacyOrderId() == null) {
            status.setPharmacyOrderId(rx.getVendorPrescriptionRefrenceId());
        }
        if (status.getUpdateTimeMillis() == null) {
            status.setUpdateTimeMillis(System.currentTimeMillis());
        }
        send(rx.getVendorId(), status, status.getStatus());
    }

    /** The vendor's webhook configuration; null when the vendor has none. */
    private Webhook webhookOf(final String vendorId) {
        try {
            // Only ResourceNotFoundException means no configuration; any other exception from the
            // cache passes through.
            return onerxCacheManager.getWebhookByVendorId(vendorId);
        } catch (ResourceNotFoundException e) {
            return null;
        }
    }

    private void send(final String vendorId, final OrderStatusResponseEntity payload, final String event)
            throws ResourceNotFoundException, ForbiddenAccessException {
        // Without a webhook configuration or an order status endpoint, the event is dropped with
        // an info log and no error, so the status change still commits. Otherwise it goes as a PUT
        // to that endpoint with the vendor's token. The token is requested on each send and may be
        // null when the vendor has no auth server.
        final Webhook webhook = webhookOf(vendorId);
        if (webhook == null || StringUtils.isBlank(webhook.getOrderStatusWebhookEndpoint())) {
            log.info("Vendor {} has no order status webhook; {} not sent", vendorId, event);
            return;
        }
        webhookComponent.processPrescriptionWebhookRequest(vendorId, payload, webhook.getOrderStatusWebhookEndpoint(),
                payload.getPharmacyOrderId(), HttpMethod.PUT, payload.getMyrxPrescriptionReferenceId(), webhook,
                getAuthorizationToken(vendorId), Objects.toString(event, null));
    }
}

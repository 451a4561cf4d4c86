/*
 * Takes vendor orders in, records them, and tracks their prescriptions. Each create path validates
 * the request, saves or updates the order row, finds or creates the first patient, optionally
 * opens a video room, and saves a Draft prescription. For an unscheduled prescription it then
 * hands the prescription to assignment once the transaction commits. Reads, cancel, prioritize,
 * delivery and webhook calls all look up the order or prescription by pharmacy order id under the
 * vendor from getVendorId, so one vendor cannot reach another's orders. The vendor id "ROOT" may
 * search or prioritize across vendors.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.appointment.AppointmentRequest;
import com.cyralor.onerx.model.order.OrderRequest;
import com.cyralor.onerx.model.order.OrderResponseEntity;
import com.cyralor.onerx.model.order.OrderStatusResponseEntity;
import com.cyralor.onerx.model.order.OrderWebhookResponseEntity;
import com.cyralor.onerx.model.order.Patient;
import com.cyralor.onerx.model.order.PreferredConsultationTime;
import com.cyralor.onerx.model.order.SearchOrderResponseEntity;
import com.cyralor.onerx.model.order.VideoConsultationOrderResponseEntity;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.OrderSearchRequest;
import com.cyralor.onerx.service.constant.WebhookEventEnum;
import com.cyralor.onerx.service.entity.OrderEntity;
import com.cyralor.onerx.service.entity.PatientEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.repository.OrderRepository;
import com.cyralor.onerx.service.repository.PatientRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;
import com.cyralor.onerx.service.repository.video.VideoCallingRepository;
import com.cyralor.onerx.service.pojo.CreateRoomRequest;
import com.cyralor.onerx.service.util.OneRxUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Orders placed by a vendor: each order is kept as received (its JSON in order_request) and gets a
 * draft prescription for its first patient, keyed by the vendor's pharmacy order id.
 */
@Component("orderComponent")
public class OrderComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(OrderComponent.class);

    /**
     * Status of every new prescription; isOpen treats it as open, so Draft orders can be canceled
     * and prioritized.
     */
    static final String STATUS_DRAFT = "Draft";
    /**
     * Written by cancelOrder and checked by isOpen, so a canceled order can be neither canceled
     * again nor prioritized.
     */
    static final String STATUS_CANCELED = "Canceled";

    /** The prescription types of a video consultation, before or after the order's medicines are known. */
    static final String PRE_ORDER_VC = "PRE_ORDER_VC";
    static final String POST_ORDER_VC = "POST_ORDER_VC";

    @Resource(name = "orderRepository")
    private OrderRepository orderRepository;

    @Resource(name = "prescriptionRepository")
    private PrescriptionRepository prescriptionRepository;

    @Resource(name = PatientRepository.BEAN_NAME)
    private PatientRepository patientRepository;

    @Resource(name = "webhookComponent")
    private WebhookComponent webhookComponent;

    /**
     * Gives each vendor's webhook configuration to retriggerWebhook.
     */
    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Autowired
    private ObjectMapper objectMapper;

    @Resource(name = VideoCallingRepository.BEAN_NAME)
    private VideoCallingRepository videoCallingRepository;

    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;

    /**
     * Base that OneRxUtil.getOnerxVcUrlFromRxId combines with a prescription id to build the
     * consultation link returned to the vendor.
     */
    @Value("${onerx.basepath}")
    private String basePath;

    @Transactional(rollbackFor = Exception.class)
    public OrderResponseEntity saveOrderAndCreatePrescription(final OrderRequest orderRequest)
            throws UserInputException, SystemException {
        // Also throws when the vendor already has a prescription for this pharmacy order id; the
        // transaction rolls back on any exception, including the saved order row.
        final PrescriptionEntity rx = createPrescription(orderRequest);
        // A video room URL is present when the vendor sent one or when createPrescription opened a
        // room for a video type, so the consultation link is returned only then.
        final boolean video = StringUtils.isNotBlank(rx.getVideoConsultationUrl());
        return OrderResponseEntity.builder().pharmacyOrderId(orderRequest.getPharmacyOrderId())
                .myrxPrescriptionReferenceId(rx.getId()).consultationUrl(video ? OneRxUtil.getOnerxVcUrlFromRxId(basePath, rx.getId()) : null)
                .videoRoomUrl(rx.getVideoConsultationUrl()).build();
    }

    @Transactional(rollbackFor = Exception.class)
    public VideoConsultationOrderResponseEntity saveOrderAndCreatePrescriptionWithVideoUrl(final OrderRequest orderRequest)
            throws UserInputException, SystemException {
        // A request that already has either video type keeps it; any other type, including null,
        // becomes PRE_ORDER_VC. createPrescription then opens a room unless a URL was supplied. A
        // null request skips this and fails in validateOrder.
        if (orderRequest != null && !isVideoType(orderRequest.getType())) {
            orderRequest.setType(PRE_ORDER_VC);
        }
        final PrescriptionEntity rx = createPrescription(orderRequest);
        return new VideoConsultationOrderResponseEntity(orderRequest.getPharmacyOrderId(), rx.getId(),
                OneRxUtil.getOnerxVcUrlFromRxId(basePath, rx.getId()));
    }

    /** Saves the order alone (no prescription yet); a later save of the same order reuses this row. */
    @Transactional(rollbackFor = Exception.class)
    public OrderEntity createConsultationDraftOrder(final OrderRequest orderRequest) throws UserInputException, SystemException {
        validateOrder(orderRequest);
        // Unlike createPrescription, there is no duplicate check: saving the same order again
        // overwrites the stored JSON and order time on the same row.
        return saveOrder(orderRequest, vendorOf(orderRequest));
    }

    public DataTableResponse<List<SearchOrderResponseEntity>> getOrdersList(final OrderSearchRequest request) throws UserInputException {
        // Only the "ROOT" vendor may pick a vendor in the request; if it leaves that blank, no
        // vendor predicate is added and all vendors' orders match. Any other caller is pinned to
        // its own vendor.
        final String vendorId = "ROOT".equals(getVendorId()) ? request.getVendorId() : getVendorId();
        final Specification<OrderEntity> spec = (root, query, cb) -> {
            final List<Predicate> predicates = new ArrayList<>();
            if (StringUtils.isNotBlank(vendorId)) {
                predicates.add(cb.equal(root.get("vendorId"), vendorId));
            }
            // The date bounds are epoch-millisecond strings compared inclusively with
            // orderTimeMills; a non-numeric value throws NumberFormatException from millis while
            // the query is built.
            if (StringUtils.isNotBlank(request.getCreationDateAfter())) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("orderTimeMills"), millis(request.getCreationDateAfter())));
            }
            if (StringUtils.isNotBlank(request.getCreationDateBefore())) {
                predicates.add(cb.lessThanOrEqualTo(root.get("orderTimeMills"), millis(request.getCreationDateBefore())));
            }
            if (request.getIndexOrderIds() != null && !request.getIndexOrderIds().isEmpty()) {
                predicates.add(root.get("id").in(request.getIndexOrderIds()));
            }
            // With no filters the array is empty, and the empty conjunction matches every row.
            return cb.and(predicates.toArray(new Predicate[0]));
        };
        final List<OrderEntity> orders = new ArrayList<>();
        // Results are newest first; no paging is applied, so every match is loaded.
        orderRepository.findAll(spec, Sort.by(Sort.Direction.DESC, "orderTimeMills")).forEach(orders::add);
        final List<SearchOrderResponseEntity> rows = new ArrayList<>();
        for (OrderEntity order : orders) {
            final SearchOrderResponseEntity row = new SearchOrderResponseEntity();
            row.setVendorId(order.getVendorId());
            row.setPharmacyOrderId(order.getPharmacyOrderId());
            row.setOrderTimeMillis(order.getOrderTimeMills());
            // An order saved by createConsultationDraftOrder may have no prescription yet; its row
            // then carries only vendor, order id and time.
            prescriptionRepository.findByVendorPrescriptionRefrenceIdAndVendorId(order.getPharmacyOrderId(), order.getVendorId())
                    .ifPresent(rx -> {
                        row.setRxId(rx.getId());
                        row.setStatus(rx.getStatus());
                        row.setHoldOrRejectionReason(rx.getHoldOrRejectionReason());
                        row.setPatientId(rx.getPatientId());
                        row.setDoctorId(rx.getDoctorId());
                        row.setUpdateTimeMillis(rx.getUpdatedTimeMillis());
                        row.setHoldCount(rx.getOnHoldCount());
                        // Blank name parts become empty before joining, so a patient with only a
                        // first name "Ana" shows as "Ana" after trimming, not "Ana ".
                        patientRepository.findById(rx.getPatientId()).ifPresent(p -> row.setPatientName(
                                StringUtils.trim(StringUtils.defaultString(p.getFirstName()) + " " + StringUtils.defaultString(p.getLastName()))));
                    });
            rows.add(row);
        }
        // The total and filtered counts are both the number of rows returned, since the whole
        // result is loaded at once.
        return new DataTableResponse<>(rows, rows.size(), rows.size(), null);
    }

    public Workbook exportOrdersList(final OrderSearchRequest request) throws UserInputException {
        // Reuses the search, so the same vendor scoping and filters apply to the export.
        final List<SearchOrderResponseEntity> rows = getOrdersList(request).getData();
        final Workbook workbook = new XSSFWorkbook();
        final Sheet sheet = workbook.createSheet("Orders");
        // The column order must match the values array below, cell by cell; the vendor id and
        // update time are not exported.
        final String[] header = {"Pharmacy Order Id", "Prescription Id", "Status", "Reason", "Patient", "Doctor Id", "Order Time"};
        final Row head = sheet.createRow(0);
        for (int i = 0; i < header.length; i++) {
            head.createCell(i).setCellValue(header[i]);
        }
        int r = 1;
        for (SearchOrderResponseEntity o : rows) {
            final Row row = sheet.createRow(r++);
            final Object[] values = {o.getPharmacyOrderId(), o.getRxId(), o.getStatus(), o.getHoldOrRejectionReason(),
                    o.getPatientName(), o.getDoctorId(), o.getOrderTimeMillis()};
            for (int i = 0; i < values.length; i++) {
                // Every cell is written as text; a missing prescription leaves its columns empty,
                // and the order time appears as its raw millisecond number.
                row.createCell(i).setCellValue(values[i] == null ? "" : values[i].toString());
            }
        }
        return workbook;
    }

    public OrderWebhookResponseEntity getOrderDetails(final String pharmacyOrderId) throws UserInputException {
        final String vendorId = getVendorId();
        // Both the order row and its prescription must exist for this vendor. A draft order
        // without a prescription fails at the next step with the same message.
        final OrderEntity order = orderRepository.findByVendorIdAndPharmacyOrderId(vendorId, pharmacyOrderId)
                .orElseThrow(() -> new UserInputException("Invalid pharmacy order id"));
        final PrescriptionEntity rx = prescription(pharmacyOrderId, vendorId);
        return new OrderWebhookResponseEntity(pharmacyOrderId, rx.getId(), rx.getStatus(), rx.getHoldOrRejectionReason(),
                rx.getPatientId(), rx.getDoctorId(), order.getDeliveryStatus(), order.getOrderTimeMills(), rx.getUpdatedTimeMillis());
    }

    public OrderStatusResponseEntity getPrxStatusByVendorPrescriptionReferenceId(final String pharmacyOrderId) throws UserInputException {
        final PrescriptionEntity rx = prescription(pharmacyOrderId, getVendorId());
        return OrderStatusResponseEntity.builder().pharmacyOrderId(pharmacyOrderId).myrxPrescriptionReferenceId(rx.getId())
                .status(rx.getStatus()).reason(rx.getHoldOrRejectionReason()).updateTimeMillis(rx.getUpdatedTimeMillis())
                .doctor(prescriptionComponent.assignedDoctor(rx.getDoctorId())).build();
    }

    /** Only an order whose prescription is still open (not approved, rejected or canceled) can be canceled. */
    @Transactional(rollbackFor = Exception.class)
    public void cancelOrder(final String pharmacyOrderId) throws UserInputException {
        final PrescriptionEntity rx = prescription(pharmacyOrderId, getVendorId());
        // Status names are compared case-sensitively, so only exact "Approved", "Rejected" or
        // "Canceled" block cancellation.
        if (!isOpen(rx)) {
            throw new UserInputException("Order can not be canceled in status " + rx.getStatus());
        }
        rx.setStatus(STATUS_CANCELED);
        // the vendor's own cancellation, as the order status (orderCancelCode) and the analytics read it
        rx.setHoldOrRejectionReason(com.cyralor.onerx.service.constant.OrderCancellationReasonEnum.CANCELLED_BY_VENDOR.getReason());
        rx.setUpdatedTimeMillis(System.currentTimeMillis());
        // Finishing and update time share one value, so the cancellation is recorded as ending at
        // the moment it was made.
        rx.setFinishingTimeMillis(rx.getUpdatedTimeMillis());
        prescriptionRepository.save(rx);
    }

    @Transactional(rollbackFor = Exception.class)
    public void prioritizeOrder(final String pharmacyOrderId, final String alternatePhone) throws UserInputException {
        // Scoped to the caller's own vendor; unlike the lookup by prescription id, "ROOT" gets no
        // wider access here.
        prioritize(prescription(pharmacyOrderId, getVendorId()), alternatePhone);
    }

    @Transactional(rollbackFor = Exception.class)
    public void prioritizeOrderByPrescriptionId(final String prescriptionId, final String alternatePhone) throws UserInputException {
        // A prescription owned by another vendor is filtered out and reported exactly as if the id
        // did not exist, so ownership is not revealed.
        final PrescriptionEntity rx = prescriptionRepository.findById(prescriptionId)
                .filter(p -> "ROOT".equals(getVendorId()) || Objects.equals(p.getVendorId(), getVendorId()))
                .orElseThrow(() -> new UserInputException("Invalid prescription id"));
        prioritize(rx, alternatePhone);
    }

    /** Sends the order's current status to the vendor's order status webhook again. */
    public void retriggerWebhook(final String pharmacyOrderId) throws UserInputException {
        final String vendorId = getVendorId();
        // Resolved first, so an unknown order fails before the webhook configuration is read.
        final OrderStatusResponseEntity status = getPrxStatusByVendorPrescriptionReferenceId(pharmacyOrderId);
        final com.cyralor.onerx.service.pojo.Webhook webhook = onerxCacheManager.getWebhookByVendorId(vendorId);
        if (webhook == null || StringUtils.isBlank(webhook.getOrderStatusWebhookEndpoint())) {
            throw new UserInputException("No order status webhook is configured");
        }
        // The event name is derived from the prescription status by eventOf; the call is sent as a
        // PUT to the configured order status endpoint.
        webhookComponent.processPrescriptionWebhookRequest(vendorId, status, webhook.getOrderStatusWebhookEndpoint(), pharmacyOrderId,
                HttpMethod.PUT, status.getMyrxPrescriptionReferenceId(), webhook, null, eventOf(status.getStatus()));
    }

    @Transactional(rollbackFor = Exception.class)
    public void markOrderDelivered(final String pharmacyOrderId, final Boolean delivered) throws UserInputException {
        final OrderEntity order = orderRepository.findByVendorIdAndPharmacyOrderId(getVendorId(), pharmacyOrderId)
                .orElseThrow(() -> new UserInputException("Invalid pharmacy order id"));
        // Only an explicit false marks the order NOT_DELIVERED; null and true both mark it
        // DELIVERED.
        order.setDeliveryStatus(Boolean.FALSE.equals(delivered) ? "NOT_DELIVERED" : "DELIVERED");
        orderRepository.save(order);
    }

    /**
     * Finds each patient of the appointment, creating the missing ones; the appointment then names
     * each by its patient id (AppointmentMapper stores the first one's id).
     */
    @Transactional(rollbackFor = Exception.class)
    public void validateAndCreateAppointmentPatient(final AppointmentRequest appointmentRequest) throws UserInputException {
        if (appointmentRequest.getPatients() == null || appointmentRequest.getPatients().isEmpty()) {
            throw new UserInputException("At least one patient is required");
        }
        // A vendor named in the request takes precedence over the caller's vendor. Patients are
        // then matched and created under that vendor.
        final String vendorId = StringUtils.defaultIfBlank(appointmentRequest.getVendorId(), getVendorId());
        for (Patient patient : appointmentRequest.getPatients()) {
            // Writes the resolved id back into the request's patient object, so later mapping
            // reads the stored patient id rather than the vendor's.
            patient.setId(findOrCreatePatient(patient, vendorId).getId());
        }
    }

    private PrescriptionEntity createPrescription(final OrderRequest orderRequest) throws UserInputException, SystemException {
        validateOrder(orderRequest);
        final String vendorId = vendorOf(orderRequest);
        // Duplicates are detected by the existing prescription, not the order row, so an order
        // saved earlier as a draft can still get its prescription here.
        if (prescriptionRepository.findByVendorPrescriptionRefrenceIdAndVendorId(orderRequest.getPharmacyOrderId(), vendorId).isPresent()) {
            throw new UserInputException("Order already exists: " + orderRequest.getPharmacyOrderId());
        }
        final OrderEntity order = saveOrder(orderRequest, vendorId);
        // Only the first patient gets a prescription; any further patients in the list are stored
        // only inside the order JSON.
        final PatientEntity patient = findOrCreatePatient(orderRequest.getPatients().get(0), vendorId);
        String videoUrl = orderRequest.getVideoConsultationUrl();
        if (StringUtils.isBlank(videoUrl) && isVideoType(orderRequest.getType())) {
            // The room URL is written back into the request, but saveOrder has already serialized
            // it, so the stored order JSON holds a URL only when the vendor sent one.
            videoUrl = videoCallingRepository.createRoom(new CreateRoomRequest()).getUrl();
            orderRequest.setVideoConsultationUrl(videoUrl);
        }
        final PreferredConsultationTime window = orderRequest.getPreferredConsultationTime();
        // Scheduling depends only on a start time; the end time is copied as given and may be
        // null.
        final boolean scheduled = window != null && window.getStartTimeInMillis() != null;
        final long now = System.currentTimeMillis();
        // The new prescription is keyed to the order by the vendor and pharmacy order id, which is
        // the pair every lookup in this class uses.
        final PrescriptionEntity rx = PrescriptionEntity.builder().id(UUID.randomUUID().toString()).vendorId(vendorId)
                .vendorPrescriptionRefrenceId(orderRequest.getPharmacyOrderId()).pharmacyId(orderRequest.getPharmacyId())
                .orderTimeMillis(order.getOrderTimeMills()) // the doctor reports count prescriptions by pmd.order_time_millis
                .patientId(patient.getId()).doctorId(orderRequest.getDoctorId())
                .videoConsultationUrl(videoUrl).prxType(orderRequest.getType()).status(STATUS_DRAFT).assigned(Boolean.FALSE)
                .isPrioritized(Boolean.FALSE).isValid(Boolean.TRUE).appointmentId(orderRequest.getAppointmentId()).isScheduled(scheduled)
                .scheduleStartTimeMillis(scheduled ? window.getStartTimeInMillis() : null)
                .scheduleEndTimeMillis(scheduled ? window.getEndTimeInMillis() : null).createTimeMillis(now).updatedTimeMillis(now).build();
        final PrescriptionEntity saved = prescriptionRepository.save(rx);
        if (!scheduled) {
            // Offered once the order is committed; a scheduled one is started by RxSchedulerJob when its window opens.
            final Runnable start = () -> {
                try {
                    prescriptionComponent.startAssignment(saved);
                } catch (Exception e) {
                    log.error("Prescription {} could not be handed to assignment; it stays in draft", saved.getId(), e);
                }
            };
            // Running after commit means assignment only sees a prescription that is already
            // stored, and nothing is started if the transaction rolls back. Without an active
            // transaction it runs at once.
            if (TransactionSynchronizationManager.isSynchronizationActive()) {
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                    @Override
                    public void afterCommit() {
                        start.run();
                    }
                });
            } else {
                start.run();
            }
        }
        return saved;
    }

    private void validateOrder(final OrderRequest orderRequest) throws UserInputException {
        if (orderRequest == null) {
            throw new UserInputException("Request cannot be null");
        }
        if (StringUtils.isBlank(orderRequest.getPharmacyOrderId())) {
            throw new UserInputException("Pharmacy order id is required");
        }
        // Only the first patient's name and phone are checked, matching the single patient
        // createPrescription uses.
        if (orderRequest.getPatients() == null || orderRequest.getPatients().isEmpty()) {
            throw new UserInputException("At least one patient is required");
        }
        final Patient patient = orderRequest.getPatients().get(0);
        if (StringUtils.isBlank(patient.getName())) {
            throw new UserInputException("Patient name is required");
        }
        // validatePhoneNumber rejects blank input, so the phone is validated only when given,
        // keeping it optional here.
        if (StringUtils.isNotBlank(patient.getPhone())) {
            validatePhoneNumber(patient.getPhone());
        }
    }

    private OrderEntity saveOrder(final OrderRequest orderRequest, final String vendorId) throws SystemException {
        final OrderEntity order = orderRepository.findByVendorIdAndPharmacyOrderId(vendorId, orderRequest.getPharmacyOrderId())
                .orElseGet(OrderEntity::new);
        try {
            order.setOrderRequest(objectMapper.writeValueAsString(orderRequest));
        } catch (JsonProcessingException e) {
            // Thrown as a checked failure; the calling transactions roll back on any exception.
            throw new SystemException("Could not store the order request");
        }
        order.setPharmacyOrderId(orderRequest.getPharmacyOrderId());
        order.setVendorId(vendorId);
        // Without an order time from the vendor, the time of saving is used; a resave overwrites
        // the earlier value.
        order.setOrderTimeMills(orderRequest.getOrderTimeMillis() != null ? orderRequest.getOrderTimeMillis() : System.currentTimeMillis());
        return orderRepository.save(order);
    }

    /** By the patient id (as an appointment names it), else by the vendor's patient id, else a new patient. */
    private PatientEntity findOrCreatePatient(final Patient patient, final String vendorId) {
        // The id is tried first as this vendor's own patient id, then as the vendor's remote
        // patient id; the first of several remote matches is taken.
        if (StringUtils.isNotBlank(patient.getId())) {
            final java.util.Optional<PatientEntity> own = patientRepository.findById(patient.getId())
                    .filter(p -> Objects.equals(p.getVendorId(), vendorId));
            if (own.isPresent()) {
                return own.get();
            }
            final List<PatientEntity> known = patientRepository.findByVendorIdAndRemotePatientId(vendorId, patient.getId());
            if (!known.isEmpty()) {
                return known.get(0);
            }
        }
        final String name = StringUtils.trimToEmpty(patient.getName());
        // Splits at the first space: "Ana Maria Lopez" gives first name "Ana" and last name "Maria
        // Lopez", "Ana" gives a null last name, and a blank name gives an empty first name.
        final int space = name.indexOf(' ');
        final PatientEntity entity = new PatientEntity();
        entity.setId(UUID.randomUUID().toString());
        entity.setVendorId(vendorId);
        // Keeps the given id, possibly null, as the remote id, so a later request with the same id
        // finds this patient via the remote id lookup.
        entity.setRemotePatientId(patient.getId());
        entity.setFirstName(space < 0 ? name : name.substring(0, space));
        entity.setLastName(space < 0 ? null : name.substring(space + 1).trim());
        entity.setPhone(patient.getPhone());
        entity.setGender(patient.getGender());
        entity.setCreateTimeMillis(System.currentTimeMillis());
        return patientRepository.save(entity);
    }

    private String vendorOf(final OrderRequest orderRequest) {
        // The request argument is not read; the vendor always comes from getVendorId.
        return getVendorId();
    }

    private PrescriptionEntity prescription(final String pharmacyOrderId, final String vendorId) throws UserInputException {
        return prescriptionRepository.findByVendorPrescriptionRefrenceIdAndVendorId(pharmacyOrderId, vendorId)
                .orElseThrow(() -> new UserInputException("Invalid pharmacy order id"));
    }

    private void prioritize(final PrescriptionEntity rx, final String alternatePhone) throws UserInputException {
        if (!isOpen(rx)) {
            throw new UserInputException("Order can not be prioritized in status " + rx.getStatus());
        }
        // A given alternate phone is validated and replaces the patient's stored phone before the
        // prescription is flagged.
        if (StringUtils.isNotBlank(alternatePhone)) {
            validatePhoneNumber(alternatePhone);
            final PatientEntity patient = patientRepository.findById(rx.getPatientId())
                    .orElseThrow(() -> new UserInputException("Invalid patient"));
            patient.setPhone(alternatePhone);
            patientRepository.save(patient);
        }
        rx.setIsPrioritized(Boolean.TRUE);
        rx.setUpdatedTimeMillis(System.currentTimeMillis());
        prescriptionRepository.save(rx);
        log.info("Prescription {} prioritized", rx.getId());
    }

    private static boolean isVideoType(final String type) {
        return PRE_ORDER_VC.equals(type) || POST_ORDER_VC.equals(type);
    }

    private static boolean isOpen(final PrescriptionEntity rx) {
        return !("Approved".equals(rx.getStatus()) || "Rejected".equals(rx.getStatus()) || STATUS_CANCELED.equals(rx.getStatus()));
    }

    private static String eventOf(final String status) {
        for (WebhookEventEnum e : WebhookEventEnum.values()) {
            // Case-insensitive match of the status against the enum constant names; a status with
            // no matching constant falls back to RX_UNDER_REVIEW.
            if (e.name().equalsIgnoreCase(status)) {
                return e.name();
            }
        }
        return WebhookEventEnum.RX_UNDER_REVIEW.name();
    }

    private static Long millis(final String value) {
        // Surrounding spaces are trimmed first, so " 1500 " gives 1500; any other non-digit text
        // throws NumberFormatException.
        return Long.valueOf(value.trim());
    }
}

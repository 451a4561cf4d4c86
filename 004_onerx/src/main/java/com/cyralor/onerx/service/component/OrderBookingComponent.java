/*
 * Books and reschedules doctor consultations that are tied to a pharmacy order, then sends the
 * confirmation messages. Booking validates the request, creates a draft order, checks that the
 * exact requested slot is offered, creates the appointment, and then saves the order and its
 * prescription. Rescheduling finds the stored order, prescription and active appointment for the
 * vendor, applies status, doctor and cutoff rules, and then swaps the appointment and moves the
 * prescription to it. Both flows run their slot check and appointment write through runSlotWrite,
 * so failures reach the caller as the same kinds of exception. Both flows build the message and
 * the response the same way.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.appointment.AppointmentRequest;
import com.cyralor.onerx.model.appointment.AppointmentSlotsSearchRequest;
import com.cyralor.onerx.model.appointment.AppointmentTimeSlot;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.order.BookConsultationOrderRequest;
import com.cyralor.onerx.model.order.BookedConsultationOrderResponseEntity;
import com.cyralor.onerx.model.order.Customer;
import com.cyralor.onerx.model.order.OrderRequest;
import com.cyralor.onerx.model.order.OrderResponseEntity;
import com.cyralor.onerx.model.order.Patient;
import com.cyralor.onerx.model.order.PreferredConsultationDetails;
import com.cyralor.onerx.model.order.PreferredConsultationTime;
import com.cyralor.onerx.service.component.schedule.AppointmentScheduleComponent;
import com.cyralor.onerx.service.constant.OnerxConstants;
import com.cyralor.onerx.service.entity.AppointmentEntity;
import com.cyralor.onerx.service.entity.OrderEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.mapper.AppointmentMapper;
import com.cyralor.onerx.service.mapper.OrderMapper;
import com.cyralor.onerx.service.pojo.whatsapp.AppointmentNotificationVO;
import com.cyralor.onerx.service.repository.AppointmentRepository;
import com.cyralor.onerx.service.repository.OrderRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("orderBookingComponent")
public class OrderBookingComponent extends UserContext {
    private static final Logger log = LogManager.getLogger(OrderBookingComponent.class);

    public static final String BEAN_NAME = "orderBookingComponent";

    /**
     * Sends the appointment confirmation and reschedule messages to both the patient and the
     * doctor.
     */
    @Resource(name = "msg91Repository")
    private Msg91Repository msg91Repository;

    @Resource(name = "orderComponent")
    private OrderComponent orderComponent;

    @Resource(name = "appointmentComponent")
    private AppointmentComponent appointmentComponent;

    @Resource(name = "doctorComponent")
    private DoctorComponent doctorComponent;

    @Resource(name = "appointmentMapper")
    private AppointmentMapper appointmentMapper;

    @Resource(name = "appointmentScheduleComponent")
    private AppointmentScheduleComponent appointmentScheduleComponent;

    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;

    @Resource(name = "commonUtilityComponent")
    private CommonUtilityComponent commonUtilityComponent;

    @Resource(name = "orderRepository")
    private OrderRepository orderRepository;

    @Resource(name = "prescriptionRepository")
    private PrescriptionRepository prescriptionRepository;

    @Resource(name = "appointmentRepository")
    private AppointmentRepository appointmentRepository;

    @Resource(name = "orderMapper")
    private OrderMapper orderMapper;

    /**
     * Base path passed to OneRxUtil when the video consultation URL is rebuilt during a
     * reschedule.
     */
    @Value("${onerx.basepath}")
    private String basePath;

    /**
     * REQUIRES_NEW runs each booking in its own transaction. Because rollbackFor is
     * Exception.class, a checked UserInputException from the slot check also rolls back the work
     * done earlier in that transaction. The messages are sent before the transaction commits.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public BookedConsultationOrderResponseEntity bookConsultationOrder(final BookConsultationOrderRequest request)
            throws SystemException, UserInputException, ForbiddenAccessException {

        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }

        // For a non-ROOT caller, this overwrites the vendor id in the request, so every later
        // lookup and write uses the caller's own vendor.
        scopeToCallerVendor(request);

        // Validation may also fill in a missing end time on the request, so the end time must be
        // read after this call.
        final DoctorDetails doctorDetails = validateBookConsultationRequest(request);
        final PreferredConsultationDetails consultationDetails = request.getPreferredConsultation();
        final LocalDateTime startDateTime = consultationDetails.getStartTime();
        final LocalDateTime endDateTime = consultationDetails.getEndTime();
        final OrderRequest orderRequest = appointmentMapper.consultationRequestToPrescriptionRequest(request);
        // The mapper does not carry the doctor over, so the doctor id is copied from the preferred
        // consultation.
        orderRequest.setDoctorId(consultationDetails.getDoctorId());

        // The draft order exists before the appointment, so its pharmacy order id can be stamped
        // on the appointment as the vendor order id.
        final OrderEntity savedOrder = orderComponent.createConsultationDraftOrder(orderRequest);
        // The slot is searched again right before the insert. The lookup and createAppointment sit
        // in one runSlotWrite, so a concurrent booking caught by a database constraint surfaces as
        // "slot no longer available".
        runSlotWrite("booking", () -> {
            if (findOfferedSlot(consultationDetails.getDoctorId(), startDateTime, endDateTime) == null) {
                throw new UserInputException("Requested appointment slot is not available");
            }
            final AppointmentRequest appointmentRequest = toAppointmentRequest(orderRequest, startDateTime, endDateTime,
                    consultationDetails.getDoctorId(), request.getVendorId(), savedOrder.getPharmacyOrderId());
            appointmentComponent.createAppointment(appointmentRequest);
            // The appointment id is read back from the request object after createAppointment,
            // which links the saved order to the new appointment.
            orderRequest.setAppointmentId(appointmentRequest.getId());
        });

        final OrderResponseEntity orderResponseEntity = orderComponent.saveOrderAndCreatePrescription(orderRequest);
        // The previous start time is null because a new booking has no earlier slot, so the
        // message field stays empty.
        final AppointmentNotificationVO notificationVO = notificationFor(orderRequest.getCustomer(), doctorDetails,
                startDateTime, null, orderRequest.getVideoConsultationUrl(), request.getVendorId());
        msg91Repository.sendAppointmentConfirmationToPatient(notificationVO);
        msg91Repository.sendAppointmentConfirmationToDoctor(notificationVO);
        log.info("Successfully dispatched appointment reminders to doctor and patient processing for {}.",
                orderRequest.getPharmacyOrderId());

        // The pharmacy order id in the response comes from the incoming request, not from the
        // saved order.
        return bookedResponse(request.getPharmacyOrderId(), orderResponseEntity.getMyrxPrescriptionReferenceId(),
                orderRequest.getVideoConsultationUrl());
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public BookedConsultationOrderResponseEntity rescheduleConsultationOrder(
            final BookConsultationOrderRequest request)
            throws SystemException, UserInputException, ForbiddenAccessException {

        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }

        // The returned vendor id is the request's vendor, or the caller's own when the request has
        // none. Every repository lookup below is scoped to it.
        final String vendorId = scopeToCallerVendor(request);
        if (StringUtils.isBlank(request.getPharmacyOrderId())) {
            throw new UserInputException("Pharmacy order id is required");
        }

        // Only the consultation part is validated: order type and patients are not checked,
        // because the patient comes from the existing appointment.
        final DoctorDetails doctorDetails = validateConsultationRequest(request);
        final PreferredConsultationDetails consultationDetails = request.getPreferredConsultation();
        final LocalDateTime startDateTime = consultationDetails.getStartTime();
        final LocalDateTime endDateTime = consultationDetails.getEndTime();

        final OrderEntity order = orderRepository
                .findByVendorIdAndPharmacyOrderId(vendorId, request.getPharmacyOrderId())
                .orElseThrow(() -> new ResourceNotFoundException(
                        "No order found for pharmacy order id " + request.getPharmacyOrderId()));
        // The prescription is found by its vendor prescription reference id, which is the same
        // pharmacy order id.
        final PrescriptionEntity prescription = prescriptionRepository
                .getPrescriptionByVendorIdAndVendorPrescriptionRefrenceId(vendorId, request.getPharmacyOrderId())
                .orElseThrow(() -> new ResourceNotFoundException(
                        "No prescription found for pharmacy order id " + request.getPharmacyOrderId()));

        final String status = prescription.getStatus();
        // A consultation in a final status cannot move. The message lowercases the status, for
        // example "has already been approved".
        if ("Approved".equals(status) || "Rejected".equals(status) || "Canceled".equals(status)) {
            throw new UserInputException("The consultation for order " + request.getPharmacyOrderId()
                    + " has already been " + status.toLowerCase() + " and cannot be rescheduled");
        }

        final List<AppointmentEntity> current = appointmentRepository
                .findAllByVendorOrderIdAndVendorIdAndIsActiveTrue(request.getPharmacyOrderId(), vendorId);
        if (CollectionUtils.isEmpty(current)) {
            throw new UserInputException("No active appointment found for order " + request.getPharmacyOrderId());
        }

        // Only the first active appointment is used for the doctor and cutoff checks and for the
        // patient id. The full list is still handed to rescheduleAppointment.
        final AppointmentEntity existing = current.get(0);
        if (!StringUtils.equals(existing.getDoctorId(), consultationDetails.getDoctorId())) {
            throw new UserInputException(
                    "Doctor cannot be changed on reschedule. Cancel the consultation and book again.");
        }
        // This runs before any write, so a late request changes nothing.
        enforceRescheduleCutoff(existing, vendorId);

        // The stored order, not the incoming request, supplies the customer and order data for the
        // new appointment and for the message.
        final OrderRequest storedOrder = orderMapper.toOrderRequest(order);
        if (storedOrder == null) {
            throw new SystemException("Stored order could not be read for " + order.getPharmacyOrderId());
        }

        runSlotWrite("rescheduling", () -> {
            // A slot overlapping the current appointment is not offered, since that appointment occupies it
            if (findOfferedSlot(consultationDetails.getDoctorId(), startDateTime, endDateTime) == null
                    && !overlapsOnly(existing, startDateTime, endDateTime)) {
                throw new UserInputException("Requested appointment slot is not available");
            }
            final AppointmentRequest replacement = toAppointmentRequest(storedOrder, startDateTime, endDateTime,
                    consultationDetails.getDoctorId(), vendorId, order.getPharmacyOrderId());
            // The replacement keeps the existing appointment's patient, which is given by id only.
            final Patient patient = new Patient();
            patient.setId(existing.getPatientId());
            replacement.setPatients(Collections.singletonList(patient));
            appointmentComponent.rescheduleAppointment(current, replacement);
            // The prescription is pointed at the new appointment id and window. The window is sent
            // as epoch milliseconds built by windowOf.
            prescriptionComponent.moveToAppointment(prescription, replacement.getId(),
                    windowOf(startDateTime, endDateTime));
        });

        // A link is rebuilt from the base path and prescription id only when the prescription
        // already had a video consultation URL. Otherwise the message and the response carry null.
        final String consultationUrl = StringUtils.isNotBlank(prescription.getVideoConsultationUrl())
                ? OneRxUtil.getOnerxVcUrlFromRxId(basePath, prescription.getId())
                : null;
        // The old start time is passed here, so the reschedule messages can show both times.
        final AppointmentNotificationVO notificationVO = notificationFor(storedOrder.getCustomer(), doctorDetails,
                startDateTime, existing.getAppointmentStart(), consultationUrl, vendorId);
        msg91Repository.sendAppointmentRescheduleToPatient(notificationVO);
        msg91Repository.sendAppointmentRescheduleToDoctor(notificationVO);
        log.info("Rescheduled consultation {} from {} to {}.", request.getPharmacyOrderId(),
                existing.getAppointmentStart(), startDateTime);

        // The prescription's own id is returned as the reference id.
        return bookedResponse(request.getPharmacyOrderId(), prescription.getId(), consultationUrl);
    }

    /**
     * ROOT callers keep whatever vendor is in the request. Any other caller is pinned to the
     * vendor from the inherited context, and the return value falls back to that context vendor
     * when the request vendor is blank.
     */
    private String scopeToCallerVendor(final BookConsultationOrderRequest request) {
        if (!"ROOT".equals(getVendorId())) {
            request.setVendorId(getVendorId());
        }
        return StringUtils.isNotBlank(request.getVendorId()) ? request.getVendorId() : getVendorId();
    }

    private DoctorDetails validateBookConsultationRequest(final BookConsultationOrderRequest request)
            throws UserInputException, ForbiddenAccessException {
        // The type is optional, but if it is given it must be one of
        // OnerxConstants.ORDER_TYPE_LIST.
        if (StringUtils.isNotBlank(request.getType()) && !OnerxConstants.ORDER_TYPE_LIST.contains(request.getType())) {
            throw new UserInputException("Invalid order type. Allowed values: " + OnerxConstants.ORDER_TYPE_LIST);
        }
        final DoctorDetails doctorDetails = validateConsultationRequest(request);
        if (CollectionUtils.isEmpty(request.getPatients())) {
            throw new UserInputException("At least one patient is required");
        }
        return doctorDetails;
    }

    /**
     * Shared by booking and rescheduling. It returns the doctor's details for the message and may
     * set the request's end time as a side effect.
     */
    private DoctorDetails validateConsultationRequest(final BookConsultationOrderRequest request)
            throws UserInputException, ForbiddenAccessException {
        if (request.getPreferredConsultation() == null) {
            throw new UserInputException("Preferred consultation details are required");
        }
        final PreferredConsultationDetails consultationDetails = request.getPreferredConsultation();
        if (StringUtils.isBlank(consultationDetails.getDoctorId())) {
            throw new UserInputException("Doctor ID is required");
        }
        final DoctorDetails doctorDetails = doctorComponent.getDoctorDetails(consultationDetails.getDoctorId(),
                request.getVendorId());
        // The vendor match is skipped for ROOT callers and when the request has no vendor.
        if (StringUtils.isNotBlank(request.getVendorId()) && !"ROOT".equals(getVendorId())
                && !request.getVendorId().equals(doctorDetails.getVendorId())) {
            throw new ForbiddenAccessException("Doctor does not belong to the specified vendor");
        }
        if (null == consultationDetails.getStartTime()) {
            throw new UserInputException("Start time is required");
        }
        // A missing end time becomes start plus the doctor's default slot length, looked up with
        // the caller's context vendor. For example, 10:00 with a 15-minute default gives 10:15.
        if (null == consultationDetails.getEndTime()) {
            final int slotDuration = appointmentScheduleComponent
                    .getDefaultAppointmentSlot(consultationDetails.getDoctorId(), getVendorId());
            consultationDetails.setEndTime(consultationDetails.getStartTime().plusMinutes(slotDuration));
        }
        // An end time equal to the start is rejected as well, so every accepted window is at least
        // one minute long.
        if (!consultationDetails.getEndTime().isAfter(consultationDetails.getStartTime())) {
            throw new UserInputException("End time must be after start time");
        }
        return doctorDetails;
    }

    /**
     * Asks for the doctor's available slots across exactly the requested window, with the slot
     * length equal to that window. It returns the matching free slot, or null.
     */
    private AppointmentTimeSlot findOfferedSlot(final String doctorId, final LocalDateTime startDateTime,
            final LocalDateTime endDateTime) throws UserInputException, ForbiddenAccessException {
        final AppointmentSlotsSearchRequest slotsSearchRequest = AppointmentSlotsSearchRequest.builder()
                .startDateTime(startDateTime).endDateTime(endDateTime).doctorId(doctorId)
                .slotDurationMinutes(minutesBetween(startDateTime, endDateTime)).build();
        return resolveSlot(appointmentComponent.getDoctorAvailableSlots(slotsSearchRequest), startDateTime,
                endDateTime);
    }

    /**
     * The vendor order id set here is what rescheduling later uses to find active appointments for
     * the order.
     */
    private AppointmentRequest toAppointmentRequest(final OrderRequest orderRequest,
            final LocalDateTime startDateTime, final LocalDateTime endDateTime, final String doctorId,
            final String vendorId, final String pharmacyOrderId) {
        final AppointmentRequest appointmentRequest = appointmentMapper.orderRequestToAppointmentRequestMapper(
                orderRequest, startDateTime, endDateTime, doctorId, vendorId);
        appointmentRequest.setVendorOrderId(pharmacyOrderId);
        return appointmentRequest;
    }

    /**
     * Lets the slot lambdas throw the checked service exceptions, which a Runnable body could not
     * declare.
     */
    @FunctionalInterface
    private interface SlotWrite {
        void run() throws UserInputException, ForbiddenAccessException, SystemException;
    }

    /**
     * UserInputException and ForbiddenAccessException are logged and rethrown unchanged. A
     * DataIntegrityViolationException becomes a user-facing "slot no longer available" error. Any
     * other exception, including a SystemException thrown inside, is wrapped in a new
     * SystemException whose message uses the verb from verb(action).
     */
    private void runSlotWrite(final String action, final SlotWrite write)
            throws UserInputException, ForbiddenAccessException, SystemException {
        try {
            write.run();
        } catch (UserInputException | ForbiddenAccessException e) {
            log.error("Validation error while {} consultation: {}", action, e.getMessage());
            throw e;
        } catch (DataIntegrityViolationException e) {
            log.error("Database constraint prevented overlapping appointment: {}", e.getMessage());
            throw new UserInputException(
                    "This appointment slot is no longer available. Please select another time slot.");
        } catch (Exception e) {
            log.error("Error while {} consultation appointment", action, e);
            throw new SystemException("Failed to " + verb(action) + " appointment: " + e.getMessage());
        }
    }

    /**
     * Both times are placed in the IST zone before the difference is taken, and toMinutes
     * truncates. For example, 10:00 to 10:30:45 gives 30. Package-private and static, so it can be
     * called without the bean.
     */
    static int minutesBetween(final LocalDateTime start, final LocalDateTime end) {
        return (int) Duration.between(start.atZone(DateTimeUtility.IST), end.atZone(DateTimeUtility.IST))
                .toMinutes();
    }

    /**
     * Any action other than "booking" yields "reschedule".
     */
    private static String verb(final String action) {
        return "booking".equals(action) ? "book" : "reschedule";
    }

    /**
     * A null customer leaves the patient name and phone null. Times use the pattern "dd-MMM-yyyy,
     * HH:mm", and the previous start is set only when one is given.
     */
    private AppointmentNotificationVO notificationFor(final Customer customer, final DoctorDetails doctorDetails,
            final LocalDateTime startDateTime, final LocalDateTime previousStartDateTime, final String meetingLink,
            final String vendorId) {
        return AppointmentNotificationVO.builder()
                .patientName(customer != null ? customer.getName() : null)
                .patientPhone(customer != null ? customer.getPhone() : null)
                .doctorName(doctorDetails.getFirstName() + " " + doctorDetails.getLastName())
                .doctorPhone(doctorDetails.getPhone())
                .startTime(DateTimeUtility.formattedStringFromTemporal(startDateTime, "dd-MMM-yyyy, HH:mm"))
                .previousStartTime(previousStartDateTime == null ? null
                        : DateTimeUtility.formattedStringFromTemporal(previousStartDateTime, "dd-MMM-yyyy, HH:mm"))
                .meetingLink(meetingLink)
                .vendorId(vendorId)
                .build();
    }

    private static BookedConsultationOrderResponseEntity bookedResponse(final String pharmacyOrderId,
            final String prescriptionId, final String consultationUrl) {
        return BookedConsultationOrderResponseEntity.builder()
                .pharmacyOrderId(pharmacyOrderId)
                .myrxPrescriptionReferenceId(prescriptionId)
                .consultationUrl(consultationUrl)
                .build();
    }

    private static PreferredConsultationTime windowOf(final LocalDateTime startDateTime, final LocalDateTime endDateTime) {
        return PreferredConsultationTime.builder()
                .startTimeInMillis(DateTimeUtility.milliSecsFromLocalDateTime(startDateTime))
                .endTimeInMillis(DateTimeUtility.milliSecsFromLocalDateTime(endDateTime)).build();
    }

    /**
     * Matches on formatted strings, so the slot's start and end strings must be in exactly the
     * "dd-MMM-yyyy HH:mm:ss" form. A null availability flag counts as unavailable, and an empty or
     * null list gives null.
     */
    private AppointmentTimeSlot resolveSlot(final List<AppointmentTimeSlot> availableSlots,
                                            final LocalDateTime startDateTime, final LocalDateTime endDateTime) {
        if (CollectionUtils.isEmpty(availableSlots)) {
            return null;
        }
        final String reqStart = DateTimeUtility.formattedStringFromTemporal(startDateTime, "dd-MMM-yyyy HH:mm:ss");
        final String reqEnd = DateTimeUtility.formattedStringFromTemporal(endDateTime, "dd-MMM-yyyy HH:mm:ss");
        return availableSlots.stream()
                .filter(slot -> BooleanUtils.isTrue(slot.isAvailable())
                        && StringUtils.equals(slot.getStartTime(), reqStart)
                        && StringUtils.equals(slot.getEndTime(), reqEnd))
                .findFirst().orElse(null);
    }

    /**
     * The cutoff is a per-vendor integer property that defaults to 0. The deadline is the
     * appointment start minus the cutoff, and the current IST time must be strictly before it. For
     * example, a 15:00 start with a 60-minute cutoff rejects any request at or after 14:00. With a
     * cutoff of 0 the rejection message says the consultation has started.
     */
    private void enforceRescheduleCutoff(final AppointmentEntity existing, final String vendorId)
            throws UserInputException {
        final int cutoffMinutes = commonUtilityComponent.getVendorIntegerPropertyOrDefault(vendorId,
                "@_@doctor.appointment.reschedule.cutoff.minutes", 0);
        final LocalDateTime deadline = existing.getAppointmentStart().minusMinutes(cutoffMinutes);
        if (!LocalDateTime.now(DateTimeUtility.IST).isBefore(deadline)) {
            throw new UserInputException(cutoffMinutes > 0
                    ? "This consultation can no longer be rescheduled: changes must be made at least "
                    + cutoffMinutes + " minutes before the appointment."
                    : "This consultation has already started and cannot be rescheduled.");
        }
    }

    /**
     * True when the current appointment and the requested window overlap as half-open intervals,
     * so windows that only touch at an endpoint do not count.
     */
    private static boolean overlapsOnly(final AppointmentEntity existing, final LocalDateTime start,
                                        final LocalDateTime end) {
        return existing.getAppointmentStart().isBefore(end) && existing.getAppointmentEnd().isAfter(start);
    }

}

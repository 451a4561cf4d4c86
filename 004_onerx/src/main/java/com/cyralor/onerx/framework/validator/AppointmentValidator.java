/*
 * Checks appointment schedule, slot search, consultation booking and slot duration requests,
 * throwing ValidationErrorException when a rule fails. The schedule, slot search and booking
 * checks gather every failure into a set and raise them together through throwIfAny, tagged with
 * the request type name, so the caller sees all errors at once. A missing consultation block and a
 * bad slot duration instead throw a single error straight away. Dates are judged against the
 * current day or moment in DateTimeUtility.IST, and slot duration bounds are looked up per vendor
 * through commonUtilityComponent.
 */
package com.cyralor.onerx.framework.validator;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ValidationErrorException;
import com.cyralor.onerx.model.appointment.AppointmentScheduleRequest;
import com.cyralor.onerx.model.appointment.AppointmentSlotsSearchRequest;
import com.cyralor.onerx.model.doctor.AppointmentSlotDurationRequest;
import com.cyralor.onerx.model.order.BookConsultationOrderRequest;
import com.cyralor.onerx.model.order.PreferredConsultationDetails;
import com.cyralor.onerx.model.validation.ValidationFieldError;
import com.cyralor.onerx.service.component.CommonUtilityComponent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component(AppointmentValidator.BEAN_NAME)
public class AppointmentValidator {

    public static final String BEAN_NAME = "appointmentValidator";
    /**
     * Slot duration bounds in minutes, passed as the defaults of the per-vendor property lookup.
     */
    static final int DEFAULT_MINIMUM_SLOT_DURATION = 5;
    static final int DEFAULT_MAXIMUM_SLOT_DURATION = 200;
    private static final String START_DATE = "startDate";
    private static final String END_DATE = "endDate";
    private static final String START_DATE_TIME = "startDateTime";
    private static final String START_DATE_IN_PAST = "Start date cannot be in the past";
    private static final String END_DATE_BEFORE_START = "End date must be equal to or greater than start date";
    private static final String BOOK_CONSULTATION_ORDER_REQUEST = "BookConsultationOrderRequest";

    @Resource(name = "commonUtilityComponent")
    private CommonUtilityComponent commonUtilityComponent;

    /**
     * The type and time checks run for every request; the weekly or specific-date checks follow by
     * a case-insensitive match on scheduleType, and any other value, blank included, gets neither.
     * Returns normally when nothing failed.
     */
    public void isValidAppointmentScheduleRequest(AppointmentScheduleRequest request) {
        Set<ValidationFieldError> violations = new HashSet<>();
        validateScheduleType(request, violations);
        validateTimes(request, violations);
        if ("WEEKLY".equalsIgnoreCase(request.getScheduleType())) validateWeekly(request, violations);
        else if ("SPECIFIC_DATE".equalsIgnoreCase(request.getScheduleType()))
            validateSpecificDates(request, violations);
        throwIfAny(violations, "AppointmentScheduleRequest");
    }

    private static void validateScheduleType(final AppointmentScheduleRequest request,
                                             final Set<ValidationFieldError> violations) {
        // Schedule type is required only when the request is marked available.
        if (request.isAvailable() && StringUtils.isBlank(request.getScheduleType())) {
            violations.add(new ValidationFieldError("scheduleType",
                    "Schedule type is required (WEEKLY or SPECIFIC_DATE)"));
        }
    }

    private static void validateTimes(final AppointmentScheduleRequest request,
                                      final Set<ValidationFieldError> violations) {
        final LocalTime start = request.getStartTime();
        final LocalTime end = request.getEndTime();

        if (start == null) {
            violations.add(new ValidationFieldError("startTime", "Start time is required"));
        }
        if (end == null) {
            violations.add(new ValidationFieldError("endTime", "End time is required"));
        }
        // An end of 00:00 is accepted whatever the start, so 22:00 to 00:00 passes; otherwise the
        // end must be strictly later, so 10:00 to 10:00 fails.
        if (start != null && end != null && !LocalTime.MIDNIGHT.equals(end) && !end.isAfter(start)) {
            violations.add(new ValidationFieldError(END_DATE, "End time must be greater than start time"));
        }
    }

    private static void validateWeekly(final AppointmentScheduleRequest request,
                                       final Set<ValidationFieldError> violations) {
        if (CollectionUtils.isEmpty(request.getDaysOfWeek())) {
            violations.add(new ValidationFieldError("daysOfWeek", "For weekly schedules, at least one day of week must " +
                    "be selected"));
        }
    }

    private static void validateSpecificDates(final AppointmentScheduleRequest request,
                                              final Set<ValidationFieldError> violations) {
        LocalDate startDate = request.getStartDate();
        if (startDate == null) {
            violations.add(new ValidationFieldError(START_DATE,
                    "For specific date schedules, start date must be provided"));
            // Returns early so the comparisons below never run on a null start date.
            return;
        }
        // Today in IST passes and only earlier dates fail; a missing end date skips the order
        // check, and equal start and end dates pass.
        if (startDate.isBefore(LocalDate.now(DateTimeUtility.IST)))
            violations.add(new ValidationFieldError(START_DATE, START_DATE_IN_PAST));
        if (request.getEndDate() != null && startDate.isAfter(request.getEndDate()))
            violations.add(new ValidationFieldError(END_DATE, END_DATE_BEFORE_START));
    }

    public void isValidAppointmentSlotSearchRequest(AppointmentSlotsSearchRequest request) {
        Set<ValidationFieldError> violations = new HashSet<>();
        final LocalDateTime start = request.getStartDateTime();
        final LocalDateTime end = request.getEndDateTime();
        // Compared with midnight at the start of today in IST, so a start earlier today still
        // passes; a null bound skips the checks that need it, and equal start and end pass.
        if (start != null && start.isBefore(LocalDate.now(DateTimeUtility.IST).atStartOfDay())) {
            violations.add(new ValidationFieldError(START_DATE_TIME, START_DATE_IN_PAST));
        }
        if (start != null && end != null && start.isAfter(end)) {
            violations.add(new ValidationFieldError("endDateTime", END_DATE_BEFORE_START));
        }
        throwIfAny(violations, "AppointmentSlotsSearchRequest");
    }

    public void isValidBookConsultationOrderRequest(BookConsultationOrderRequest request) {
        final PreferredConsultationDetails consultationDetails = request.getPreferredConsultation();
        // Thrown alone and at once, since every later check reads its times from this object.
        if (consultationDetails == null) {
            throw new ValidationErrorException(Collections.singleton(
                    new ValidationFieldError("preferredConsultationDetails",
                            "PreferredConsultationDetails cannot be null")), BOOK_CONSULTATION_ORDER_REQUEST);
        }
        Set<ValidationFieldError> violations = new HashSet<>();
        final LocalDateTime start = consultationDetails.getStartTime();
        final LocalDateTime end = consultationDetails.getEndTime();
        // Unlike the slot search, this compares with the current moment in IST, so a start one
        // minute ago fails.
        if (start != null && start.isBefore(LocalDateTime.now(DateTimeUtility.IST))) {
            violations.add(new ValidationFieldError(START_DATE_TIME, START_DATE_IN_PAST));
        }
        if (start != null && end != null && start.isAfter(end)) {
            violations.add(new ValidationFieldError(END_DATE, "End time must be equal to or greater than start time"));
        }
        throwIfAny(violations, BOOK_CONSULTATION_ORDER_REQUEST);
    }

    public void validateSlotUpdateRequest(final String vendorId, final AppointmentSlotDurationRequest request) {
        // Both bounds are inclusive: with the defaults, 5 and 200 pass while 4 and 201 fail, and a
        // null duration always fails; the message reports the bounds in effect for the vendor.
        final int minimumSlotDuration = commonUtilityComponent.getVendorIntegerPropertyOrDefault(vendorId,
                "@_@min.slot.duration", DEFAULT_MINIMUM_SLOT_DURATION);
        final int maximumSlotDuration = commonUtilityComponent.getVendorIntegerPropertyOrDefault(vendorId,
                "@_@max.slot.duration", DEFAULT_MAXIMUM_SLOT_DURATION);
        Integer duration = request.getAppointmentSlotDurationInMinutes();
        if (duration == null || duration < minimumSlotDuration || duration > maximumSlotDuration)
            throw new ValidationErrorException(Collections.singleton(new ValidationFieldError("slotDuration",
                    String.format("Slot Duration must be between %d and %d mins", minimumSlotDuration,
                            maximumSlotDuration))),
                    "AppointmentSlotDurationRequest");
    }

    private static void throwIfAny(final Set<ValidationFieldError> violations, final String className) {
        // Returns normally on an empty set; otherwise throws with all collected errors and the
        // given request type label.
        if (CollectionUtils.isNotEmpty(violations)) throw new ValidationErrorException(violations, className);
    }
}

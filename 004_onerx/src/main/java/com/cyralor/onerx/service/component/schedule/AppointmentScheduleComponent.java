/*
 * Stores a doctor's recurring weekly availability and date-specific overrides, and turns both into
 * calendar events. addUpdateSchedule first resolves the slot duration: the doctor's own positive
 * value, else a vendor property, else 10 minutes. A request with days of week becomes weekly rows;
 * otherwise it becomes one override row per date in the inclusive start–end range. Both write
 * paths load the existing rows once and throw SystemException on the first overlap before calling
 * saveAll, so a single collision means none of that request's rows are saved. getDoctorSchedules
 * merges unbounded weekly rows and date-bounded overrides into one list, and deleteDoctorSchedule
 * picks the table to delete from by the request's schedule type.
 */
package com.cyralor.onerx.service.component.schedule;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.appointment.AppointmentScheduleCalendar;
import com.cyralor.onerx.model.appointment.AppointmentScheduleRequest;
import com.cyralor.onerx.model.appointment.GetAppointmentScheduleRequest;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.service.component.CommonUtilityComponent;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.entity.schedule.DoctorScheduleOverrideEntity;
import com.cyralor.onerx.service.entity.schedule.DoctorWeeklyScheduleEntity;
import com.cyralor.onerx.service.repository.schedule.DoctorScheduleOverrideRepository;
import com.cyralor.onerx.service.repository.schedule.DoctorWeeklyScheduleRepository;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Extends UserContext, which supplies the getVendorId() value used when resolving slot duration.
 */
@Component(AppointmentScheduleComponent.BEAN_NAME)
public class AppointmentScheduleComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(AppointmentScheduleComponent.class);

    public final static String BEAN_NAME = "appointmentScheduleComponent";
    /**
     * Serves both as the event type of weekly entries and as the selector in deleteDoctorSchedule,
     * where any other type, null included, deletes from the override table.
     */
    public static final String WEEKLY = "WEEKLY";
    public static final String AVAILABLE = "AVAILABLE";
    public static final String UNAVAILABLE = "UNAVAILABLE";

    @Resource(name = "commonUtilityComponent")
    private CommonUtilityComponent commonUtilityComponent;

    @Resource(name = "doctorComponent")
    private DoctorComponent doctorComponent;

    /**
     * Last fallback, used only when the doctor has no positive slot duration and the vendor
     * property lookup returns its default.
     */
    private static final int DEFAULT_SLOT_DURATION_MINUTES = 10;

    @Resource(name = "doctorWeeklyScheduleRepository")
    DoctorWeeklyScheduleRepository doctorWeeklyScheduleRepository;

    @Resource(name = "doctorScheduleOverrideRepository")
    DoctorScheduleOverrideRepository doctorScheduleOverrideRepository;

    /**
     * Any slot duration sent by the client is overwritten here, so stored rows always carry the
     * resolved value.
     */
    public void addUpdateSchedule(AppointmentScheduleRequest request) throws SystemException, UserInputException {
        request.setSlotDurationMinutes(this.getDefaultAppointmentSlot(request.getDoctorId(), this.getVendorId()));
        if (CollectionUtils.isNotEmpty(request.getDaysOfWeek())) {
            this.addWeeklySchedules(request);
        } else {
            this.addDateOverrides(request);
        }
    }

    private void addWeeklySchedules(final AppointmentScheduleRequest request) throws SystemException {
        List<DoctorWeeklyScheduleEntity> weeklyScheduleEntities = new ArrayList<>();
        // Loads every weekly row for the doctor once, and the loop filters it per day instead of
        // querying per day.
        List<DoctorWeeklyScheduleEntity> existingSchedules = doctorWeeklyScheduleRepository.findAllByDoctorId(
                request.getDoctorId());
        for (DayOfWeek dayOfWeek : request.getDaysOfWeek()) {
            // Only rows on the same weekday are compared, so 09:00–12:00 on Monday never collides
            // with 09:00–12:00 on Tuesday.
            boolean isCollision = existingSchedules.stream().filter(s -> dayOfWeek.equals(s.getDayOfWeek())).anyMatch(
                    s -> DateTimeUtility.isTimeOverlapping(request.getStartTime(), request.getEndTime(),
                            s.getStartTime(), s.getEndTime()));
            // The throw comes before saveAll, so for MONDAY and TUESDAY at 09:00–12:00 against an
            // existing Tuesday 11:00–13:00 that DateTimeUtility reports as overlapping, Monday is
            // not saved either.
            if (isCollision) {
                throw new SystemException("Weekly schedule overlaps with an existing time slot.");
            }
            weeklyScheduleEntities.add(DoctorWeeklyScheduleEntity.builder().doctorId(request.getDoctorId())
                    .dayOfWeek(dayOfWeek).startTime(request.getStartTime()).endTime(request.getEndTime())
                    .slotDurationMinutes(request.getSlotDurationMinutes()).details(request.getDetails()).build());
        }

        doctorWeeklyScheduleRepository.saveAll(weeklyScheduleEntities);
    }

    private void addDateOverrides(final AppointmentScheduleRequest request) throws SystemException {
        List<DoctorScheduleOverrideEntity> overridesToSave = new ArrayList<>();
        LocalDate currentDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        // Spring Data's Between is inclusive at both ends, and grouping by date gives an O(1)
        // lookup of each day's existing overrides inside the loop.
        Map<LocalDate, List<DoctorScheduleOverrideEntity>> overridesByDate = doctorScheduleOverrideRepository.findAllByDoctorIdAndOverrideDateBetween(
                request.getDoctorId(), currentDate, endDate).stream().collect(
                Collectors.groupingBy(DoctorScheduleOverrideEntity::getOverrideDate));
        // Walks the dates inclusively, so a three-day range yields three rows; if the start is
        // after the end, the loop never runs and saveAll gets an empty list.
        while (!currentDate.isAfter(endDate)) {
            List<DoctorScheduleOverrideEntity> existingOverrides = overridesByDate.getOrDefault(currentDate,
                    Collections.emptyList());

            // Only available (extra-slot) overrides are checked for collisions; blocked overrides
            // are saved even when they overlap existing rows for that date.
            if (request.isAvailable()) {
                boolean isCollision = existingOverrides.stream().anyMatch(
                        s -> DateTimeUtility.isTimeOverlapping(request.getStartTime(), request.getEndTime(),
                                s.getStartTime(), s.getEndTime()));
                if (isCollision) {
                    throw new SystemException("Override schedule overlaps with an existing override on " + currentDate);
                }
            }
            overridesToSave.add(DoctorScheduleOverrideEntity.builder().doctorId(request.getDoctorId())
                    .overrideDate(currentDate).startTime(request.getStartTime()).endTime(request.getEndTime())
                    .available(request.isAvailable()).slotDurationMinutes(request.getSlotDurationMinutes())
                    .details(request.getDetails()).build());
            currentDate = currentDate.plusDays(1);
        }
        doctorScheduleOverrideRepository.saveAll(overridesToSave);
    }

    /**
     * Uses the doctor's configured duration when it is set and positive, else the vendor integer
     * property with DEFAULT_SLOT_DURATION_MINUTES as its default.
     */
    public int getDefaultAppointmentSlot(final String doctorId, final String vendorId)
            throws UserInputException {
        final DoctorDetails doctorDetails = doctorComponent.getDoctorDetails(doctorId, vendorId);
        final Integer doctorSlot = doctorDetails.getAppointmentSlotDurationInMinutes();
        // A null, zero or negative doctor value falls through to the vendor lookup.
        if (doctorSlot != null && doctorSlot > 0) {
            return doctorSlot;
        }
        return commonUtilityComponent.getVendorIntegerPropertyOrDefault(vendorId,
                "@_@doctor.appointment.default.duration.minute", DEFAULT_SLOT_DURATION_MINUTES);
    }

    public List<AppointmentScheduleCalendar> getDoctorSchedules(final GetAppointmentScheduleRequest request) {
        List<DoctorWeeklyScheduleEntity> weeklySchedules = doctorWeeklyScheduleRepository.findAllByDoctorId(
                request.getDoctorId());
        // Weekly rows carry times only, with no dates, so each one becomes a recurring event
        // repeated on one weekday. DayOfWeek numbers 1 (Monday) to 7 (Sunday), and the modulo maps
        // this onto 0–6, where Monday stays 1.
        List<AppointmentScheduleCalendar> events = weeklySchedules.stream().map(schedule ->
                AppointmentScheduleCalendar.builder().id("WEEKLY_" + schedule.getId())
                        .title("Weekly Slot")
                        .description(schedule.getDetails())
                        .type(WEEKLY)
                        .startTime(schedule.getStartTime().toString())
                        .endTime(schedule.getEndTime().toString())
                        .daysOfWeek(Collections.singletonList(schedule.getDayOfWeek().getValue() % 7)) // Sunday becomes 0
                        .build()).collect(Collectors.toList());

        // Unlike the weekly rows, overrides are limited to the requested date window.
        List<DoctorScheduleOverrideEntity> overrides = doctorScheduleOverrideRepository.findAllByDoctorIdAndOverrideDateBetween(
                request.getDoctorId(), request.getStartDate(), request.getEndDate());

        for (DoctorScheduleOverrideEntity entity : overrides) {
            final String title;
            final String type;
            // Boolean.TRUE.equals treats a null available flag the same as false, so such rows
            // show as blocked.
            if (Boolean.TRUE.equals(entity.getAvailable())) {
                title = "Extra Slot";
                type = AVAILABLE;
            } else {
                title = "Leave / Blocked";
                type = UNAVAILABLE;
            }
            LocalDateTime startDateTime = LocalDateTime.of(entity.getOverrideDate(), entity.getStartTime());
            LocalDateTime endDateTime = null;
            // An end time of 00:00 means the end of that day. For 22:00–00:00 on a date, the end
            // becomes 00:00 on the next date, so the event does not end before it starts.
            if (LocalTime.MIDNIGHT.equals(entity.getEndTime())) {
                LocalDate nextDate = entity.getOverrideDate().plusDays(1);
                endDateTime = LocalDateTime.of(nextDate, entity.getEndTime());
            } else {
                endDateTime = LocalDateTime.of(entity.getOverrideDate(), entity.getEndTime());
            }
            // The prefixes keep ids from the two tables from clashing in one merged list, since
            // weekly and override rows may share numeric ids.
            events.add(AppointmentScheduleCalendar.builder().id("OVERRIDE_" + entity.getId())
                    .title(title)
                    .description(entity.getDetails())
                    .type(type)
                    .start(startDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                    .end(endDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                    .build());
        }
        return events;
    }

    public void deleteDoctorSchedule(AppointmentScheduleRequest request) throws SystemException {
        // Rejects a missing id before any repository call.
        if(null==request.getId()) {
            throw new SystemException("Schedule ID is required for deletion.");
        }
        try {
            if (WEEKLY.equals(request.getScheduleType())) {
                doctorWeeklyScheduleRepository.deleteById(request.getId());
            } else {
                doctorScheduleOverrideRepository.deleteById(request.getId());
            }
        } catch (NumberFormatException e) {
            throw new SystemException("Invalid Schedule ID format: " + request.getId());
        } catch (Exception e) {
            log.error("Error deleting schedule with ID: {}", request.getId(), e);
            throw new SystemException("Failed to delete schedule.");
        }
    }

}

/*
 * Turns doctor status events into AVAILABLE and BREAK intervals clipped to a reporting window.
 * getDoctorTimings walks the events once and keeps open sessions in a map. Availability sessions
 * are keyed by doctor id, and breaks by doctor id plus _BREAK. The helpers open sessions, close
 * them and add finished ones to a per-doctor result list. Sessions still open after the last event
 * are closed at the window end.
 */
package com.cyralor.onerx.service.component.report;

import com.cyralor.onerx.model.doctor.DoctorActiveStatusVO;
import com.cyralor.onerx.model.doctor.DoctorActivityTiming;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component("doctorActivityProcessor")
public class DoctorActivityProcessor {

    private static final Logger log = LogManager.getLogger(DoctorActivityProcessor.class);

    public static final String BEAN_NAME = "doctorActivityProcessor";

    // Status action constants
    private static final String ACTION_DELETE = "DELETE";

    // Activity constants
    private static final String ACTION_AVAILABLE = "A";      // Start available
    private static final String ACTION_AWAY = "AW";          // Start break
    private static final String ACTION_NOT_AVAILABLE = "NA"; // End all sessions

    private static final String TYPE_AVAILABLE = "AVAILABLE";
    private static final String TYPE_BREAK = "BREAK";

    private static final String BREAK_SUFFIX = "_BREAK";

    /**
     * Events are handled strictly in list order, so they need to be sorted by time for the
     * intervals to be meaningful; all times are in milliseconds.
     */
    public Map<String, List<DoctorActivityTiming>> getDoctorTimings(
            List<DoctorActiveStatusVO> activeStatusOfDoctors, long startCheckTime, long endCheckTime) {

        Map<String, List<DoctorActivityTiming>> doctorTimings = new HashMap<>();
        Map<String, DoctorActivityTiming> currentSessions = new HashMap<>();

        log.info("Processing Doctor Timing Calculations");

        // Process all activity events
        for (DoctorActiveStatusVO activity : activeStatusOfDoctors) {
            String doctorId = activity.getDoctorId();
            long activityTime = activity.getTimeMillis();

            // A deleted status ends all sessions
            if (ACTION_DELETE.equals(activity.getStatusAction())) {
                endAllSessions(doctorId, activityTime, currentSessions, doctorTimings, startCheckTime);
                continue;
            }

            // Handle activity events
            switch (activity.getAction()) {
                case ACTION_AVAILABLE:
                    // Becoming available opens an availability session only if none is open, so
                    // repeated A events keep the earliest start, and it also closes any open
                    // break.
                    startAvailableSession(doctorId, activityTime, currentSessions);
                    endBreakSession(doctorId, activityTime, currentSessions, doctorTimings, startCheckTime);
                    break;

                case ACTION_AWAY:
                    // A break opens alongside the availability session instead of ending it, and a
                    // second AW replaces any open break, discarding its earlier start.
                    startBreakSession(doctorId, activityTime, currentSessions);
                    break;

                case ACTION_NOT_AVAILABLE:
                    endAllSessions(doctorId, activityTime, currentSessions, doctorTimings, startCheckTime);
                    break;
            }
        }

        // Sessions still open after the last event are closed at endCheckTime, with earlier
        // starts clipped to startCheckTime.
        for (DoctorActivityTiming timing : currentSessions.values()){
            if (timing.getStartAt() < startCheckTime)
                timing.setStartAt(startCheckTime);
            completeTiming(timing, endCheckTime);
            // Results are grouped by the timing's own doctor id, so breaks stored under the _BREAK
            // key land in the same doctor list as availability.
            doctorTimings.computeIfAbsent(timing.getDoctorId(), k -> new ArrayList<>()).add(timing);
        }


        log.info("Doctor Timing Calculations Done");
        return doctorTimings;
    }

    private void startAvailableSession(String doctorId, long time,
                                       Map<String, DoctorActivityTiming> sessions) {
        if (!sessions.containsKey(doctorId)) {
            sessions.put(doctorId, createTiming(doctorId, time, TYPE_AVAILABLE));
        }
    }

    private void startBreakSession(String doctorId, long time,
                                   Map<String, DoctorActivityTiming> sessions) {
        sessions.put(doctorId + BREAK_SUFFIX, createTiming(doctorId, time, TYPE_BREAK));
    }

    private void endBreakSession(String doctorId, long time,
                                 Map<String, DoctorActivityTiming> sessions,
                                 Map<String, List<DoctorActivityTiming>> results, long startCheckTime) {
        String breakKey = doctorId + BREAK_SUFFIX;
        DoctorActivityTiming breakTiming = sessions.remove(breakKey);

        // A break ending at or before startCheckTime is dropped entirely; one that began earlier
        // is clipped, e.g. start 09:00, window start 10:00, end 10:30 gives startAt 10:00 and
        // totalTime 1,800,000 ms.
        if (breakTiming != null && time > startCheckTime) {
            if (breakTiming.getStartAt() < startCheckTime)
                breakTiming.setStartAt(startCheckTime);
            completeTiming(breakTiming, time);
            results.computeIfAbsent(doctorId, k -> new ArrayList<>()).add(breakTiming);
        }
    }

    private void endAllSessions(String doctorId, long time,
                                Map<String, DoctorActivityTiming> sessions,
                                Map<String, List<DoctorActivityTiming>> results, long startCheckTime) {
        // End available session
        DoctorActivityTiming availableTiming = sessions.remove(doctorId);
        // Same window rule as for breaks: sessions ending at or before startCheckTime are
        // discarded, and earlier starts are clipped to it.
        if (availableTiming != null && time > startCheckTime) {
            if (availableTiming.getStartAt() < startCheckTime)
                availableTiming.setStartAt(startCheckTime);
            completeTiming(availableTiming, time);
            results.computeIfAbsent(doctorId, k -> new ArrayList<>()).add(availableTiming);
        }

        // End any break session
        endBreakSession(doctorId, time, sessions, results, startCheckTime);
    }

    private DoctorActivityTiming createTiming(String doctorId, long startAt, String type) {
        DoctorActivityTiming timing = new DoctorActivityTiming();
        timing.setDoctorId(doctorId);
        timing.setActivity(type);
        timing.setStartAt(startAt);
        return timing;
    }

    private void completeTiming(DoctorActivityTiming timing, long endAt) {
        timing.setEndAt(endAt);
        // totalTime is in milliseconds and is taken from the start after any clipping.
        timing.setTotalTime(endAt - timing.getStartAt());
    }
}

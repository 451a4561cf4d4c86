/*
 * Measures how long prescriptions stay assigned to doctors by scanning prescription audit
 * histories. Each history list is scanned separately with its own assigned flag. Completed
 * ASSIGNED intervals from every list are merged into one map keyed by doctor id.
 */
package com.cyralor.onerx.service.component.report;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.model.doctor.DoctorActivityTiming;
import com.cyralor.onerx.model.prescription.PrescriptionAuditHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("doctorRxTimingProcessor")
public class DoctorRxTimingProcessor {

    private static final Logger log = LogManager.getLogger(DoctorRxTimingProcessor.class);

    public static final String BEAN_NAME = "doctorRxTimingProcessor";

    public Map<String, List<DoctorActivityTiming>> loadDoctorRxWorkingTime(Map<String, List<PrescriptionAuditHistory>> historyMap) throws SystemException {

        Map<String, List<DoctorActivityTiming>> doctorTimings = new HashMap<>();

         for (Map.Entry<String, List<PrescriptionAuditHistory>> entry : historyMap.entrySet()) {

             List<PrescriptionAuditHistory> auditHistories = entry.getValue();

             // Null or empty lists are skipped and contribute nothing.
             if (!CollectionUtils.isEmpty(auditHistories)) {

                  List<DoctorActivityTiming> completedTimings = processAuditHistoriesWithFlag(auditHistories);

                 mergeIntoDoctorTimings(doctorTimings, completedTimings);
             }

         }

        return doctorTimings;
    }


    private List<DoctorActivityTiming> processAuditHistoriesWithFlag(List<PrescriptionAuditHistory> auditHistories)  {
        List<DoctorActivityTiming> completedTimings = new ArrayList<>();
        List<DoctorActivityTiming> inProgressTimings = new ArrayList<>();

        boolean isAssigned = false;

        for (PrescriptionAuditHistory history : auditHistories) {
            String doctorId = history.getDoctorId();

            // The flag means one interval is open for this list; while it is set, further
            // assigned=true records do not start another interval.
            if (isAssigned) {
                // When flag is TRUE, look for an end condition
                if (isEndCondition(history)) {
                    // The flag is cleared even if no open timing exists for this record's doctor;
                    // the open interval then stays unfinished and is never reported.
                    isAssigned = false;

                    DoctorActivityTiming lastTiming = findActiveTimingByDoctor(inProgressTimings, doctorId);
                    if (lastTiming != null) {
                        lastTiming.setEndAt(history.getUpdatedTimeMillis());
                        long totalTime = lastTiming.getEndAt() - lastTiming.getStartAt();
                        // Intervals of zero or negative length are not reported: assigned at 1,000
                        // ms and approved at 61,000 ms gives 60,000 ms, while equal times give
                        // nothing.
                        if (totalTime > 0){
                            lastTiming.setTotalTime(totalTime);
                            completedTimings.add(lastTiming);
                        }

                    }
                }

            } else {
                // When flag is FALSE, look for start condition
                if (Boolean.TRUE.equals(history.getAssigned())) {
                    isAssigned = true;

                    DoctorActivityTiming timing = new DoctorActivityTiming();
                    timing.setDoctorId(doctorId);
                    timing.setActivity("ASSIGNED");
                    timing.setStartAt(history.getUpdatedTimeMillis());
                    inProgressTimings.add(timing);
                }
            }
        }

        // Intervals still open when the list ends are discarded.
        return completedTimings;
    }

    private DoctorActivityTiming findActiveTimingByDoctor(List<DoctorActivityTiming> timings, String doctorId) {
        for (DoctorActivityTiming timing : timings) {
            // Returns the first unended timing for the doctor; timings dropped for a non-positive
            // length already have endAt set, so they are never matched again.
            if (doctorId.equals(timing.getDoctorId()) && timing.getEndAt() == null) {
                return timing;
            }
        }
        return null;
    }

    private boolean isEndCondition(PrescriptionAuditHistory history) {
        // An explicit assigned=false or a Canceled, Approved or Rejected status ends an
        // assignment; a null assigned flag alone does not.
        return Boolean.FALSE.equals(history.getAssigned()) ||
                "Canceled".equals(history.getStatus()) ||
                "Approved".equals(history.getStatus()) ||
                "Rejected".equals(history.getStatus());
    }

    private void mergeIntoDoctorTimings(Map<String, List<DoctorActivityTiming>> doctorTimings, List<DoctorActivityTiming> completedTimings) {
        for (DoctorActivityTiming timing : completedTimings) {
            doctorTimings.computeIfAbsent(timing.getDoctorId(), k -> new ArrayList<>()).add(timing);
        }
    }
}

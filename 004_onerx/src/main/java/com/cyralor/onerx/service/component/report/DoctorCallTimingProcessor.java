/*
 * Sums each doctor's time on calls, in milliseconds, from call audit records. The keys of the
 * input map are ignored. Every call in every list is parsed from its start and end strings, and
 * its length is added to a running total under the call's doctor id.
 */
package com.cyralor.onerx.service.component.report;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.call.CallAudit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component("doctorCallTimingProcessor")
public class DoctorCallTimingProcessor {

    private static final Logger log = LogManager.getLogger(DoctorCallTimingProcessor.class);

    public static final String BEAN_NAME = "doctorCallTimingProcessor";

    public Map<String, Long> loadDoctorCallTiming(Map<String, List<CallAudit>> callHistoryMap) {

        Map<String, Long> doctorCalls = new HashMap<>();

        for (List<CallAudit> callAuditList : callHistoryMap.values()) {

            for (CallAudit call : callAuditList) {

                Long startTimeMillis = DateTimeUtility.milliSecsFromDateString(call.getCallStartTime(), "yyyy-MM-dd HH:mm:ss");
                Long endTimeMillis = DateTimeUtility.milliSecsFromDateString(call.getCallEndTime(), "yyyy-MM-dd HH:mm:ss");

                // For example, a start of 10:00:00 and an end of 10:05:30 on the same day adds
                // 330,000 ms to that doctor's total.
                Long onCallTime = endTimeMillis - startTimeMillis;

                doctorCalls.compute(call.getDoctorId(), (k, v) ->
                        v == null ? onCallTime : v + onCallTime
                );

            }

        }

        return doctorCalls;

    }

}

/*
 * Describes one preventive care item for a patient and appointment, with its last-taken and
 * next-due times held as epoch milliseconds. The two date getters replace the ones Lombok would
 * generate and build their text from those millisecond fields. JSON output therefore ignores any
 * value set directly on the date string fields.
 */
package com.cyralor.onerx.model.patient;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.vendor.VendorPreventiveCareDetails;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Builder
@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PreventiveCareDetails {
    /**
     * A primitive int, so NON_NULL never drops it and an unset id is written as 0.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("patientId")
    private String patientId;

    @JsonProperty("appointmentId")
    private String appointmentId;

    @JsonProperty("preventiveCareDetail")
    private VendorPreventiveCareDetails preventiveCare;

    @JsonProperty("lastTaken")
    private Long lastTakenMillis;

    @JsonProperty("nextDue")
    private Long nextDueMillis;

    @JsonProperty("isActive")
    private Boolean isActive;

    @JsonProperty("lastTakenDate")
    private String lastTakenDate;

    @JsonProperty("nextDueDate")
    private String nextDueDate;

    public String getLastTakenDate() {
        // A null or non-positive time gives null, which NON_NULL leaves out; for example,
        // lastTakenMillis 0 omits lastTakenDate from the JSON.
        if (null != lastTakenMillis && lastTakenMillis > 0) {
            return DateTimeUtility.milliSecsToDateString(lastTakenMillis);
        }
        return null;
    }

    public String getNextDueDate() {
        // Same rule as the last-taken date: nextDueDate appears only when nextDueMillis is above
        // zero.
        if (null != nextDueMillis && nextDueMillis > 0) {
            return DateTimeUtility.milliSecsToDateString(nextDueMillis);
        }
        return null;
    }

}

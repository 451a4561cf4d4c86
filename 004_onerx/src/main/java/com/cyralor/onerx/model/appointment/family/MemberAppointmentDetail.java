/*
 * Links one member's external patient and appointment references to their internal ids for JSON.
 * The family link, the appointment time and its formatted text are kept out of serialized output.
 */
package com.cyralor.onerx.model.appointment.family;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class MemberAppointmentDetail {

    // External Details
    @JsonProperty("refPatientId")
    private String externalPatientId;

    @JsonProperty("refAppointmentId")
    private String externalAppointmentId;

    // MyRx Details
    @JsonProperty("myRxPatientId")
    private String patientId;

    @JsonProperty("myRxAppointmentId")
    private String appointmentId;

    @JsonIgnore
    private String familyAppointmentId;

    @JsonIgnore
    private long appointmentTimeMillis;

    @JsonIgnore
    private String appointmentDateTimeStr;

    /**
     * Replaces the Lombok getter and ignores the stored string. It always formats
     * appointmentTimeMillis as day, short month name and four-digit year, then 24-hour time, so
     * setting this field has no effect on what is read back.
     */
    public String getAppointmentDateTimeStr() {
        return DateTimeUtility.milliSecsToDateStringFormat(this.getAppointmentTimeMillis(), "dd-MMM-yyyy, HH:mm");
    }
}

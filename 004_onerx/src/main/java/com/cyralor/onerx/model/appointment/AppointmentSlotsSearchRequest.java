/*
 * Describes a search for a doctor's slots between two date-times, with an optional slot length in
 * minutes. Both date-times are exchanged as formatted text rather than as arrays or timestamps.
 */
package com.cyralor.onerx.model.appointment;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppointmentSlotsSearchRequest {

    @JsonProperty("doctorId")
    private String        doctorId;
    @JsonProperty("startDate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MMM-yyyy HH:mm:ss")
    private LocalDateTime startDateTime;
    @JsonProperty("endDate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MMM-yyyy HH:mm:ss")
    private LocalDateTime endDateTime;
    /**
     * This field is boxed so it can be absent. When null, the NON_NULL rule drops it from the
     * output.
     */
    @JsonProperty("slotDurationMinutes")
    private Integer       slotDurationMinutes;
}

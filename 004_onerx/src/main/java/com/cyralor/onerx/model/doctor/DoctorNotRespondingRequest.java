package com.cyralor.onerx.model.doctor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class DoctorNotRespondingRequest {
    // named on the wire as the scheduler engine's other callbacks (AssignRxRequest, CancelRxRequest) name them
    @com.fasterxml.jackson.annotation.JsonProperty("doctors")
    private java.util.List<String> doctorIds;
    @com.fasterxml.jackson.annotation.JsonProperty("prescription_id")
    private String prescriptionId;
    @com.fasterxml.jackson.annotation.JsonProperty("vendor")
    private String vendorId;
}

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
    private java.util.List<String> doctorIds;
    private String prescriptionId;
    private String vendorId;
}

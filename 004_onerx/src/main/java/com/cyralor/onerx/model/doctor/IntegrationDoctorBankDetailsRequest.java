/*
 * Pairs a doctor code with its DoctorBankDetails, with builder and toBuilder.
 */
package com.cyralor.onerx.model.doctor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class IntegrationDoctorBankDetailsRequest {
    private com.cyralor.onerx.model.doctor.DoctorBankDetails bankDetails;
    private String doctorCode;
}

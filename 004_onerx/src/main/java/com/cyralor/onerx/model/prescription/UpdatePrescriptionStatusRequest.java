/*
 * Sets a prescription's status by name, with an optional reason; both are plain strings not
 * checked here.
 */
package com.cyralor.onerx.model.prescription;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class UpdatePrescriptionStatusRequest {
    private String reason;
    private String status;
}

/*
 * Reports an order's state: pharmacy and prescription references, status with reason, delivery
 * status, patient, doctor, and order and update times as nullable Long millis.
 */
package com.cyralor.onerx.model.order;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@lombok.AllArgsConstructor
@Builder(toBuilder = true)
public class OrderWebhookResponseEntity {
    private String pharmacyOrderId;
    private String myrxPrescriptionReferenceId;
    private String status;
    private String reason;
    private String patientId;
    private String doctorId;
    private String deliveryStatus;
    private Long orderTimeMillis;
    private Long updateTimeMillis;
}

/*
 * Returns the pharmacy order id, the prescription reference id and the video consultation URL for
 * one order.
 */
package com.cyralor.onerx.model.order;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@lombok.AllArgsConstructor
@Builder(toBuilder = true)
public class VideoConsultationOrderResponseEntity {
    private String pharmacyOrderId;
    private String myrxPrescriptionReferenceId;
    private String videoConsultationUrl;
}

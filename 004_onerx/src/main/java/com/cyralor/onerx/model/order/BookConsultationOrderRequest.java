/*
 * Books a consultation for a list of patients on a pharmacy order, with the wished doctor and time
 * window in PreferredConsultationDetails.
 */
package com.cyralor.onerx.model.order;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class BookConsultationOrderRequest {
    private java.util.List<com.cyralor.onerx.model.order.Patient> patients;
    private String pharmacyOrderId;
    private com.cyralor.onerx.model.order.PreferredConsultationDetails preferredConsultation;
    private String type;
    private String vendorId;
}

/*
 * Carries a pharmacy order: who ordered it, for which patients, the medicines and document links,
 * the chosen doctor, appointment and preferred time, its type, and an optional video consultation
 * URL.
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
public class OrderRequest {
    private String appointmentId;
    private com.cyralor.onerx.model.order.Customer customer;
    private String customerDisplayName;
    private String doctorId;
    private java.util.List<String> documentLinks;
    private java.util.List<com.cyralor.onerx.model.order.OrderedMedicine> medicines;
    private Long orderTimeMillis;
    /**
     * Several patients may be listed; the list stays null unless set.
     */
    private java.util.List<com.cyralor.onerx.model.order.Patient> patients;
    private String pharmacyId;
    private String pharmacyOrderId;
    private com.cyralor.onerx.model.order.PreferredConsultationTime preferredConsultationTime;
    private String type;
    private String videoConsultationUrl;
}

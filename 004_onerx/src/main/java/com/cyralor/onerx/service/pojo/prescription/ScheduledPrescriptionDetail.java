/*
 * Plain data holder for prescription, pharmacy order, vendor and patient-name strings; Lombok
 * generates accessors, equality, a builder and both constructors.
 */
package com.cyralor.onerx.service.pojo.prescription;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScheduledPrescriptionDetail {
	
	private String prescriptionId;
	
	private String pharmacyOrderId;
	
	private String vendorId;
	private String patientName;
	
}

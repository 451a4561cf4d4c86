/*
 * One medicine on a prescription with its composition and a boxed rejected flag, where null
 * differs from false.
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
public class PrescriptionMedicineDetails {
    private String composition;
    private String medicineName;
    private Boolean rejected;
}

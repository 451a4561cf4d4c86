/*
 * Input for an interaction check: the patient's age and gender and the names of the medicines to
 * compare.
 */
package com.cyralor.onerx.service.pojo.dosage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class DrugInteractionRequest {
    private Integer age;
    private String gender;
    private java.util.List<String> medicines;
}

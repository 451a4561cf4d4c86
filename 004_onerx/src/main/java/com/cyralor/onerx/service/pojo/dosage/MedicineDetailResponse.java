/*
 * A medicine detail reply whose data field carries the dosage recommendation.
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
public class MedicineDetailResponse {
    private com.cyralor.onerx.service.pojo.dosage.DosageRecommendation data;
}

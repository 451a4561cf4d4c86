/*
 * One window of rows, each a map from column name to value, together with a nullable toMillis
 * time.
 */
package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class PrescriptionStatusSweepWindow {
    private java.util.List<java.util.Map<String,Object>> rows;
    private Long toMillis;
}

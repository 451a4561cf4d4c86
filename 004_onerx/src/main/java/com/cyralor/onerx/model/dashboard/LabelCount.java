/*
 * Pairs a label with a count for a dashboard; count is boxed and may be null.
 */
package com.cyralor.onerx.model.dashboard;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class LabelCount {
    private String label;
    private Integer count;
}

/*
 * Two optional Long bounds named gte and lte; either may be left null.
 */
package com.cyralor.onerx.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class DateRangeFilter {
    private Long gte;
    private Long lte;
}

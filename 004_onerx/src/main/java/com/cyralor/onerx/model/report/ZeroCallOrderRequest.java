/*
 * Filters and paging for a zero-call order report: vendor, ordered date as a string, several
 * statuses, a duration limit, and limit and offset, all null unless set.
 */
package com.cyralor.onerx.model.report;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class ZeroCallOrderRequest {
    private Integer durationLimit;
    private Integer limit;
    private Integer offset;
    private String orderedDate;
    private String[] statuses;
    private String vendorId;
}

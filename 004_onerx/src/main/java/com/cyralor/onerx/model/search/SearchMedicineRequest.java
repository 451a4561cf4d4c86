/*
 * Filters for a medicine search by name or composition within a vendor; limit and offset are
 * boxed, so they default to null rather than 10 and 0.
 */
package com.cyralor.onerx.model.search;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class SearchMedicineRequest {
    private String composition;
    private Integer limit;
    private String medicineName;
    private Integer offset;
    private String orderBy;
    private String vendorId;
}

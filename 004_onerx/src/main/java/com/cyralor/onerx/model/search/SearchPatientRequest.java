/*
 * Paging for a patient search within one vendor.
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
public class SearchPatientRequest {
    // defaults as DataTableSearchRequest's, the other search requests' base
    @lombok.Builder.Default
    private int limit = 10;
    /**
     * offset is 0 unless set; orderBy and vendorId stay null.
     */
    private int offset;
    private String orderBy;
    private String vendorId;
}

/*
 * Filters for an order search: creation dates as strings, a vendor, specific order ids and an
 * export flag, all null unless set.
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
public class OrderSearchRequest {
    private String creationDateAfter;
    private String creationDateBefore;
    private java.util.List<Long> indexOrderIds;
    private Boolean isExport;
    private String vendorId;
}

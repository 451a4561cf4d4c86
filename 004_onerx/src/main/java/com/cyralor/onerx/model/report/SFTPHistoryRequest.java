/*
 * Filters for SFTP history: an Instant range on creation, a pharmacy order id and a status, with
 * boxed limit and offset that stay null unless set.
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
public class SFTPHistoryRequest {
    private java.time.Instant creationDateEnd;
    private java.time.Instant creationDateStart;
    private Integer limit;
    private Integer offset;
    private String pharmacyOrderId;
    private String status;
}

/*
 * One SFTP history record: a consultation id, a pharmacy order id, a status string, and creation
 * and update times as java.sql.Timestamp.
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
public class SFTPHistoryDetails {
    private String consultationId;
    private java.sql.Timestamp createdAt;
    private String pharmacyOrderId;
    private String status;
    private java.sql.Timestamp updatedAt;
}

/*
 * Progress of a report file: its status and any error, the storage bucket and key, the file name,
 * its size in bytes and its row count.
 */
package com.cyralor.onerx.model.reporting;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class ReportStatusUpdate {
    private String bucket;
    private String error;
    private String fileName;
    private Long fileSizeBytes;
    private String key;
    private Long rowCount;
    private String status;
}

/*
 * A report download link and its file name, with an optional validity in minutes.
 */
package com.cyralor.onerx.model.reporting;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ReportDownloadResponse {
    private String fileName;
    private String url;
    /** Minutes the download link stays valid. */
    private Integer validMinutes;
    /**
     * Leaves validMinutes null; the three-argument constructor below chains here and then sets it.
     */
    public ReportDownloadResponse(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }
    public ReportDownloadResponse(String url, String fileName, int validMinutes) {
        this(url, fileName);
        this.validMinutes = validMinutes;
    }
}

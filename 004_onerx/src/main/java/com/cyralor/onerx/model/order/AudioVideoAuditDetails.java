/*
 * One call record: call uuid, type, file URL, start time as text, duration as a nullable Integer,
 * and status.
 */
package com.cyralor.onerx.model.order;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@lombok.AllArgsConstructor
@Builder(toBuilder = true)
public class AudioVideoAuditDetails {
    private String callUuid;
    private String type;
    private String fileUrl;
    private String callStartTime;
    private Integer duration;
    private String status;
}

/*
 * A wished doctor and time window as LocalDateTime values without a zone; start before end is not
 * checked here.
 */
package com.cyralor.onerx.model.order;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class PreferredConsultationDetails {
    private String doctorId;
    private java.time.LocalDateTime endTime;
    private java.time.LocalDateTime startTime;
}

package com.cyralor.onerx.fraud.service.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class QualityGate {
    private Integer facesDetected;
    private String firstFailedCheck;
    private boolean overallPassed;
}

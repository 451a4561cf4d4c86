package com.cyralor.onerx.service.fitness.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Builder.Default;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Assessment volume grouped per chemist + decision outcome.
 *
 * Returned both for the platform-wide view (all chemists) and for a
 * restricted set of chemists.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FitnessVolumeRow {
    private String chemistId;
    /** Chemist's display name. */
    private String chemistName;
    /** Distributor / parent vendor scope, if relevant. */
    private String parentVendorId;

    /** Total assessments in the window. */
    private long total;
    /** Per-outcome breakdown. */
    @Default
    private Map<String, Long> byOutcome = new LinkedHashMap<>();
}

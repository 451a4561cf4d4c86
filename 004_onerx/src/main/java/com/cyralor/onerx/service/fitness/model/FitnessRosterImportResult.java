/*
 * Totals of a roster import: rows inserted, updated and rejected as ints, the collected error
 * messages, and the roster size as a nullable Long.
 */
package com.cyralor.onerx.service.fitness.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class FitnessRosterImportResult {
    private java.util.List<String> errors;
    private int inserted;
    private int rejected;
    private Long totalOnRoster;
    private int updated;
}

/*
 * Carries the single free-text reason of a cancel request, with Lombok accessors, constructors and
 * builder.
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
public class FitnessCancelRequest {
    private String reason;
}

/*
 * Holds a set of doctor ids plus language-matching details, and the builder starts doctorIds as an
 * empty HashSet rather than null.
 */
package com.cyralor.onerx.service.pojo;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AsyncAssignment {
    @Builder.Default
    private Set<String> doctorIds = new HashSet<>();
    private String language;
    private String languageTier;
    private Boolean languageFallbackUsed;
}

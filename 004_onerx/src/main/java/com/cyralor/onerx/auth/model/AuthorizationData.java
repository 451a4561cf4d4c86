/*
 * Holds a mutable set of strings; the builder default gives an empty HashSet instead of null when
 * data is not set.
 */
package com.cyralor.onerx.auth.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class AuthorizationData {
    @Builder.Default
    private java.util.Set<String> data = new java.util.HashSet<>();
}

/*
 * Holds a list of category strings and a type; the builder and the no-args constructor both start
 * with an empty categories list.
 */
package com.cyralor.onerx.model.report;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class Xaxix {
    @Builder.Default
    private java.util.List<String> categories = new java.util.ArrayList<>();
    private String type;
}

/*
 * Chart-shaped report result that pairs one x-axis description with a list of series items.
 */
package com.cyralor.onerx.model.report;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PrescriptionStatusReportEntity {
    /**
     * Builder.Default makes builder-made instances start with an empty axis and an empty series
     * list instead of nulls.
     */
    @Builder.Default
    private Xaxix xaxis = new Xaxix();
    @Builder.Default
    private List<SeriesItem> series = new ArrayList<>();
}

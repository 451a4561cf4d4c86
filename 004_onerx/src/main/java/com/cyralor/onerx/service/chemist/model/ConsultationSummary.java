package com.cyralor.onerx.service.chemist.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Consultation counts for today, this week and this month. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConsultationSummary {
  /**
   * Primitive counts: any not set through the builder stays 0, never null.
   */
  private long todayCount;
  private long weekCount;
  private long monthCount;
}

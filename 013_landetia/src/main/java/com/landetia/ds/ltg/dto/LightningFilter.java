package com.landetia.ds.ltg.dto;

import com.landetia.ds.ltg.util.JsonUtils;
import com.landetia.ds.ltg.validator.LightningFilterConstraint;

import io.swagger.v3.oas.annotations.Parameter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Null or empty amplitudeRanges means no amplitude restriction. A cloud value of true means
 * in-cloud events are kept.
 */
@Data // NOSONAR
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
@LightningFilterConstraint
public class LightningFilter {
  @Parameter(name = "amplitudeRanges", description = "Amplitude ranges (all inclusive) to include in the response<br>Measured in kiloamperes<br>In the form of <code>\\<min\\>..\\<max\\></code> which will translate to <code>\\<min\\> <= amplitude <= \\<max\\></code><br>Repeat parameter to include multiple ranges<br>Missing one side of the range or using <code>inf</code> acts as if this side is unbounded (ex: <code>30..</code> or <code>30..inf</code> -> include all events with amplitude >= 30)")
  List<AmplitudeRange> amplitudeRanges;

  @Parameter(name = "cloud", description = "True to include the in-cloud events, false to retrieve only cloud-to-ground events<br>Default to true")
  boolean cloud = true;

  /**
   * Build each filter or where clause that should be applied to the given query
   *
   * @param amplitudeParam SQL query builder amplitude parameter
   * @param amplitudeFactor Factor to convert kilo-amperes to actual amplitude
   *        unit
   * @param cloudParam SQL query builder cloud parameter
   * @return a list of filters expressed as WHERE clauses
   */
  public List<String> asSqlFilters(String amplitudeParam, int amplitudeFactor, String cloudParam) {
    List<String> filters = new LinkedList<>();

    // An empty or null result adds no WHERE clause.
    String ampl = AmplitudeRange.asSqlFilter(amplitudeParam, amplitudeFactor, amplitudeRanges);
    if (StringUtils.isNotEmpty(ampl)) {
      filters.add(ampl);
    }

    // With cloud true no clause is added. With cloud false, rows where cloudParam holds are
    // excluded.
    if (!cloud) {
      filters.add(String.format("NOT %s", cloudParam));
    }

    return filters;
  }

  /**
   * 
   * @param ltg makes sure this lightning strike passes the filter criteria
   * @return true if the lightning strike passes the filter criteria
   */
  public boolean intersects(Ltg ltg) {
    // A null cloud flag counts as not in-cloud, so the event passes when in-cloud events are
    // excluded.
    if (!cloud && Boolean.TRUE.equals(ltg.getCloud())) {
      return false;
    }

    if (amplitudeRanges == null || amplitudeRanges.isEmpty()) {
      return true;
    }

    // Ranges are alternatives: matching any one range is enough.
    for (AmplitudeRange range : amplitudeRanges) {
      if (range.intersects(ltg.getSignalStrengthKA())) {
        return true;
      }
    }

    return false;
  }

  /**
   * No ranges and cloud true, so intersects accepts every event.
   */
  public static LightningFilter empty() {
    return of(Collections.emptyList(), true);
  }

  @Override
  public String toString() {
    return JsonUtils.toJson(this);
  }
}

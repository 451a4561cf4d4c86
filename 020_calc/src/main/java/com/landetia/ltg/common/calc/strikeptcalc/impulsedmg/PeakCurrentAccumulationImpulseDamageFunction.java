/*
 * Scores a list of signal records by summing the absolute kiloamp value of each record's signal
 * and scaling the total; instances come from the generated immutable builder.
 */
package com.landetia.ltg.common.calc.strikeptcalc.impulsedmg;

import com.landetia.ltg.common.dto.units.SourceSignalRecord;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
public interface PeakCurrentAccumulationImpulseDamageFunction extends StrikeImpulseDamageFunction {
  static PeakCurrentAccumulationImpulseDamageFunction of (double scaleFactor) {
    return ImmutablePeakCurrentAccumulationImpulseDamageFunction.builder()
        .scaleFactor(scaleFactor)
        .build();
  }

  PeakCurrentAccumulationImpulseDamageFunction UNITY_PEAK_CURRENT_DMG_FUNC=
      of(1.0);

  @Value.Default
  default double getScaleFactor() {
    return 1.0;
  }

  @Override
  default double applyAsDouble(final List<SourceSignalRecord> ldList) {
    // Records without a signal add 0, and an empty list gives 0. The sum is kept as a float and
    // widened only for the multiply: signals of -10 and 5 kA with scale 2 give 30.
    return ldList.stream()
        .map(ld -> ld.getSignal()
            .map(SourceSignalStrength::getKiloAmps)
            .map(Math::abs)
            .orElse(0.0f))
        .reduce(Float::sum)
        .orElse(0.0f)
        * getScaleFactor();
  }
}

/*
 * Scores a list of signal records with one stroke power-law function for the first record and
 * another for each later record, adding all results.
 */
package com.landetia.ltg.common.calc.strikeptcalc.impulsedmg;

import com.landetia.ltg.common.dto.units.SourceSignalRecord;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.immutables.value.Value;

@Value.Immutable
public interface StrikePointPowerLawImpulseDamageFunction extends StrikeImpulseDamageFunction {

  StrokePowerLawImpulseDamageFunction getFirstStrokeFunction();

  StrokePowerLawImpulseDamageFunction getSubsequentStrokeFunction();

  @Override
  default double applyAsDouble(final List<SourceSignalRecord> ldList) {
    double accumulatedValue = 0;
    // First stroke
    accumulatedValue += ldList.stream()
        .findFirst()
        .flatMap(SourceSignalRecord::getSignal)
        .map(s -> getFirstStrokeFunction().applyAsDouble(s))
        .orElse(0.);
    // Return strokes
    final AtomicBoolean isSubsequent = new AtomicBoolean(false);
    // The flag reads false only for the first record visited, so the filter skips the first record
    // and keeps the rest in order. A later record without a signal is scored as 0 A, which the
    // function raises to its minimum.
    accumulatedValue += ldList.stream()
        .filter(ld -> isSubsequent.getAndSet(true))
        .map(SourceSignalRecord::getSignal)
        .map(s -> getSubsequentStrokeFunction().applyAsDouble(s.orElse(SourceSignalStrength.ofAmps(0))))
        .reduce(Double::sum)
        .orElse(0.);
    return accumulatedValue;
  }
}

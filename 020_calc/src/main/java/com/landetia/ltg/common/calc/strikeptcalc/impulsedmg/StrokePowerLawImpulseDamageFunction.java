package com.landetia.ltg.common.calc.strikeptcalc.impulsedmg;

import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.function.ToDoubleFunction;

import org.immutables.value.Value;

/**
 * Defines a function that calculates a real positive value (e.g. "damage function") for a given stroke peak current
 * value. Implements mathematical power law that uses two fit coefficients {@code paramA} and {@code paramB} to form the
 * output according to the expression {@code paramA * | peakCurrent | ^ paramB} . In addition, min and max limit
 * values of the peak current saturate the input.
 */
@Value.Immutable
public interface StrokePowerLawImpulseDamageFunction extends ToDoubleFunction<SourceSignalStrength> {

  /**
   * Multiplier in paramA * |kA|^paramB.
   */
  double getParamA();

  /**
   * Exponent in paramA * |kA|^paramB.
   */
  double getParamB();

  /**
   * @return The value of the {@code minSignal} attribute
   */
  SourceSignalStrength getMinSignal();

  /**
   * @return The value of the {@code maxSignal} attribute
   */
  SourceSignalStrength getMaxSignal();

  /**
   * Derived from the absolute value of {@code minSignal}. A stroke signal below this minimum is treated as the
   * minimum.
   * 
   * @return the minimum signal strength parameter value, in kilo-Amperes.
   */
  @Value.Derived
  default double getMinSignalStrengthKa() {
    return Math.abs(getMinSignal().getKiloAmps());
  }

  /**
   * Derived from the absolute value of {@code maxSignal}. A stroke signal above this maximum is treated as the
   * maximum.
   * 
   * @return the maximum signal strength parameter value, in kilo-Amperes.
   */
  @Value.Derived
  default double getMaxSignalStrengthKa() {
    return Math.abs(getMaxSignal().getKiloAmps());
  }

  /**
   * Clamps |kA| to [min, max]. With min 2 and max 200, -1 kA gives 2 and 300 kA gives 200. If min
   * exceeds max, min wins because it is applied last.
   */
  default double getSaturatedSourceKa(final SourceSignalStrength sourceSignalStrength) {
    return Math.max(
        Math.min(Math.abs(sourceSignalStrength.getKiloAmps()), getMaxSignalStrengthKa()),
        getMinSignalStrengthKa());
  }

  @Override
  default double applyAsDouble(final SourceSignalStrength sourceSignalStrength) {
    // With paramA 2, paramB 1.5 and input 4 kA, the result is 2 * 4^1.5 = 16. A saturated value of
    // 0 with a negative paramB gives Infinity.
    return getParamA() * Math.pow(getSaturatedSourceKa(sourceSignalStrength), getParamB());
  }
}

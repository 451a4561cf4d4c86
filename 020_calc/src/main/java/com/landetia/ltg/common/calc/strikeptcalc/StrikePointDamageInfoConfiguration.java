package com.landetia.ltg.common.calc.strikeptcalc;

import com.landetia.ltg.common.calc.strikeptcalc.impulsedmg.StrikeImpulseDamageFunction;
import com.landetia.ltg.common.calc.strikeptcalc.probcc.StrikePointProbabilityCC;
import com.landetia.ltg.common.calc.util.NormalDistribution;
import com.landetia.ltg.common.dto.ld.ImmutableLdDamageInfo;
import com.landetia.ltg.common.dto.ld.Ld;

import java.util.ArrayList;
import java.util.List;

import org.immutables.value.Value;

/**
 * How the damage info of a strike point is computed: impulse charge and specific energy from the
 * strokes' peak currents, their percentiles within log-normal climatologies (the distributions
 * hold the mean and standard deviation of the natural logarithm of the value) and the
 * probability of a long continuing current.
 */
@Value.Immutable
public interface StrikePointDamageInfoConfiguration {

    @Value.Default
    default boolean isEnabled() {
        return true;
    }

    StrikeImpulseDamageFunction getImpulseChargeDamagePotentialFunction();

    NormalDistribution getImpulseChargeLogDistribution();

    StrikeImpulseDamageFunction getImpulseSpecificEnergyDamagePotentialFunction();

    NormalDistribution getImpulseSpecificEnergyLogDistribution();

    StrikePointProbabilityCC getProbabilityLongCCFunction();

    /**
     * Writes the strike point's damage fields, computed from all its strokes (first stroke first),
     * into the builder; does nothing when disabled.
     */
    default void calcAndPopulateDamageFields(final ImmutableLdDamageInfo.Builder builder, final List<Ld> strokes) {
        if (!isEnabled()) {
            return;
        }
        final List<Ld> records = new ArrayList<>(strokes);
        final double charge = getImpulseChargeDamagePotentialFunction().applyAsDouble(new ArrayList<>(records));
        final double specificEnergy = getImpulseSpecificEnergyDamagePotentialFunction().applyAsDouble(new ArrayList<>(records));
        builder.totalImpulseCharge((float) charge);
        builder.totalImpulseSpecificEnergy((float) specificEnergy);
        builder.impulseChargePercentile(percentile(getImpulseChargeLogDistribution(), charge));
        builder.impulseSpecificEnergyPercentile(percentile(getImpulseSpecificEnergyLogDistribution(), specificEnergy));
        builder.probabilityLongContinuingCurrent((float) getProbabilityLongCCFunction().applyAsDouble(records));
    }

    /**
     * Percentile (0..100) of a value within a log-normal distribution; 0 for a value of 0 or less.
     */
    static float percentile(final NormalDistribution logDistribution, final double value) {
        return value > 0 ? (float) (100 * logDistribution.getCdfValue(Math.log(value))) : 0f;
    }
}

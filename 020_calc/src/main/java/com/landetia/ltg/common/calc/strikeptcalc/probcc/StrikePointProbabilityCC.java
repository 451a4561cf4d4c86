package com.landetia.ltg.common.calc.strikeptcalc.probcc;

import com.landetia.ltg.common.calc.util.ProbabilityScheme;
import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdPredicates;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.List;
import java.util.function.ToDoubleFunction;

import org.immutables.value.Value;

/**
 * Probability of a long continuing current at a strike point: each stroke's probability from the
 * function of its polarity (a stroke without signal counts as 0 A), combined by the scheme.
 */
@Value.Immutable
public interface StrikePointProbabilityCC extends ToDoubleFunction<List<Ld>> {

    NegativeStrokeProbabilityLongCC getNegativeStrokeProbFunction();

    PositiveStrokeProbabilityLongCC getPositiveStrokeProbFunction();

    ProbabilityScheme getProbabilityScheme();

    @Override
    default double applyAsDouble(final List<Ld> strokes) {
        final double[] probabilities = strokes.stream()
                .mapToDouble(ld -> {
                    final SourceSignalStrength signal = ld.getSignal().orElse(SourceSignalStrength.ofAmps(0));
                    return LdPredicates.IS_POSITIVE.test(ld)
                            ? getPositiveStrokeProbFunction().applyAsDouble(signal)
                            : getNegativeStrokeProbFunction().applyAsDouble(signal);
                })
                .toArray();
        return getProbabilityScheme().apply(probabilities);
    }
}

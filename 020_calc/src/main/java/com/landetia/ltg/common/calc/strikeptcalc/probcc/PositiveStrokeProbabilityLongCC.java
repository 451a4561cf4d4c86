package com.landetia.ltg.common.calc.strikeptcalc.probcc;

import org.immutables.value.Value;

/**
 * Long continuing current probability of a positive stroke.
 */
@Value.Immutable
public interface PositiveStrokeProbabilityLongCC extends StrokeLogitProbabilityCC {
}

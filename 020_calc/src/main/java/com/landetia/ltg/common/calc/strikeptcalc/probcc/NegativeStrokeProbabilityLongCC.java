package com.landetia.ltg.common.calc.strikeptcalc.probcc;

import org.immutables.value.Value;

/**
 * Long continuing current probability of a negative stroke.
 */
@Value.Immutable
public interface NegativeStrokeProbabilityLongCC extends StrokeLogitProbabilityCC {
}

/*
 * Marks a function that turns a list of signal records into one score.
 */
package com.landetia.ltg.common.calc.strikeptcalc.impulsedmg;

import com.landetia.ltg.common.dto.units.SourceSignalRecord;

import java.util.List;
import java.util.function.ToDoubleFunction;

public interface StrikeImpulseDamageFunction extends ToDoubleFunction<List<SourceSignalRecord>> {
}

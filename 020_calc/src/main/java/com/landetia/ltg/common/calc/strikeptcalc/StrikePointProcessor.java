package com.landetia.ltg.common.calc.strikeptcalc;

import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.units.MicroBatch;

import java.util.function.UnaryOperator;

/**
 * Adds strike point (and damage) information to the flashes of a batch.
 */
@FunctionalInterface
public interface StrikePointProcessor extends UnaryOperator<MicroBatch<LdFlash>> {
}

/*
 * Splits an interval into equal cells and converts between values, fractional cell positions, cell
 * numbers and cell bounds; the saturate flags decide whether values beyond either end clamp to the
 * edge cell or are rejected with -1.
 */
package com.landetia.ltg.common.calc.geometry.grid;

import org.immutables.value.Value;

@Value.Immutable
public interface UniformSampledInterval extends Interval {

    int getNumberSteps();

    @Value.Default
    default boolean isSaturateLo() {
        return false;
    }

    @Value.Default
    default boolean isSaturateHi() {
        return false;
    }

    @Value.Derived
    default double getDelta() {
        return (getEnd() - getStart()) / getNumberSteps();
    }

    default double getExactIndex(final double value) {
        return (value - getStart()) / getDelta();
    }

    /**
     * Example with start 0, end 10 and 5 steps: value 7 gives exact index 3.5 and cell 3; value 10
     * gives 5, out of range, so -1, or 4 with high saturation.
     */
    default int getIndex(final double value) {
        final double index = getExactIndex(value);
        if (index < 0) {
            if (isSaturateLo()) {
                return 0;
            } else {
                return -1;
            }
        }
        if (index >= getNumberSteps()) {
            if (isSaturateHi()) {
                return getNumberSteps() - 1;
            } else {
                return -1;
            }
        }
        return (int) index;
    }
    
    default Interval getSegment(final int index) {
        final double start = getStart() + getDelta()*index;
        return ImmutableDefaultInterval.builder()
            .start(start)
            .end(start + getDelta())
            .build();
    }
}

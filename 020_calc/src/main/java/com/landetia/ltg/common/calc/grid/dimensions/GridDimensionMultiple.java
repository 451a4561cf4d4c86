package com.landetia.ltg.common.calc.grid.dimensions;

import java.util.function.Function;

import org.immutables.value.Value;

/**
 * A grid dimension defined by two functions that output the dimension of an object.
 * <p>
 * One function determines the lower index that the item should be included from
 * One function determines the upper index that the item should be included from
 * <p>
 * This works, when we want to include an object over many indices
 * 
 * For example, the brightness of the source lies between 600 and 1200 kA (kiloampere).
 * Using 20 kA gridding in source brightness, 
 * this source would be included from the 30 to the 60 index (inclusive).
 */
@Value.Immutable
public interface GridDimensionMultiple<T> extends GridDimension<T> {
	public Function<T, Double> getLowerValueFunction();
	public Function<T, Double> getUpperValueFunction();

	/**
	 * The lower and upper values are mapped independently, and a negative index marks a value
	 * outside the interval.
	 */
	@Override
	default int[] getIndices(T t) {
		final double lowerValue = getLowerValueFunction().apply(t);
		int lowerIndex = getUniformInterval().getIndex(lowerValue);
		
		final double upperValue = getUpperValueFunction().apply(t);
		int upperIndex = getUniformInterval().getIndex(upperValue);
		
		// Accept only values that are at least partially within the limits of the grid dimension.
		if (lowerIndex < 0 && upperIndex < 0) {
			// Both ends are outside: on the same side the item misses the grid dimension, on
			// opposite sides it spans every step.
			if (getUniformInterval().getExactIndex(lowerValue) >= 0 || getUniformInterval().getExactIndex(upperValue) < 0) {
				return new int[] {};
			}
			lowerIndex = 0;
			upperIndex = getUniformInterval().getNumberSteps() - 1;
		} else if (lowerIndex < 0) {
			// Only the lower end is outside, so the range starts at the first step.
			lowerIndex = 0;
		} else if (upperIndex < 0) {
			// Only the upper end is outside, so the range ends at the last step, numberSteps - 1.
			upperIndex = getUniformInterval().getNumberSteps() - 1;
		}
		
		// Covers lowerIndex to upperIndex inclusive, so 30 to 60 gives 31 indices. The lower value
		// must not map above the upper one. An upper index two or more below the lower one makes
		// the length negative, which throws NegativeArraySizeException.
		final int[] out = new int[(upperIndex - lowerIndex) + 1];

		for (int i = 0; i < out.length; i++) {
			out[i] = i + lowerIndex;
		}

		return out;
	}
}

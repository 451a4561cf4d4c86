package com.landetia.ltg.common.calc.grid.dimensions;

import java.util.function.ToDoubleFunction;

import org.immutables.value.Value;

/**
 * A grid dimension defined by a single function.
 * 
 * <p>
 * When an object (item) is inserted into a grid, we must first determine 
 * what indices the item should be included in.
 * <p>
 * There are different ways of determining the index or indices where an item 
 * is included.
 * <p>
 * One way is to include the item only where the item + a box of voxel_size dimensions
 * is located. This is a way that is used to avoid so-called edge-effects. Edge effects
 * such as when an artificially large or small item lies partially on the edge of
 * an interval, etc.
 * <p>
 * Another way to include the item in a grid is to include it <b>only</b>
 * where its <b>center</b> is located. Specifically in the case of cells, 
 * grid cells can be generated, where each item is located exactly once.
 * 
 */
@Value.Immutable
public interface GridDimensionSingle<T> extends GridDimension<T> {
	public ToDoubleFunction<T> getValueFunction();

	/**
	 * An item gets exactly one index in this dimension, or none.
	 */
	@Override
	default int[] getIndices(T t) {
		final double value = getValueFunction().applyAsDouble(t);
		int index = getUniformInterval().getIndex(value);
		// A negative index means the value lies outside the interval. The empty result also keeps
		// the item out of every voxel built by GridDimensionList.
		if (index < 0) {
			return new int[] {};
		}
		return new int[]{index};
	}

}

package com.landetia.ltg.common.calc.grid.dimensions;

import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;

/**
 * Represents a concrete dimension in the grid
 * <p>
 * An example of a particular dimension of a grid could be 
 * an axis the three axes of the x axis, 
 * that represents from -10 to 30 divided in 5 uniform intervals.
 * <p>
 * It is a separate dimension to other dimensions as well as other axes.
 */
public interface GridDimension<T> {
	/**
	 * @return a name of this dimension
	 */
	String getName();

	/**
	 * @return uniform sampled interval representation of this grid dimension
	 */
	UniformSampledInterval getUniformInterval();
	
	/**
	 * Returns the list of indices (of UniformSampledInterval) that this item
	 * relates to.
	 * 
	 * @param t data item
	 * @return {@code int[]} list of indices
	 */
	int[] getIndices(T t);

    /**
     * Writes one comma-separated line of name, start, end and step count, with four decimals. In a
     * locale that uses a decimal point, a dimension "x" from -10 to 30 in 5 steps gives
     * "x,-10.0000,30.0000,5".
     */
    default String getSerializationString() {
        UniformSampledInterval ui = getUniformInterval();
        return String.format("%s,%.4f,%.4f,%d",
                getName(), ui.getStart(), ui.getEnd(), ui.getNumberSteps());
    }

}

package com.landetia.ltg.common.calc.linalg.matrix2d;

import com.landetia.ltg.common.calc.geometry.point.Point;

import org.hipparchus.linear.Array2DRowRealMatrix;
import org.hipparchus.linear.RealMatrix;

/**
 * Interface for a generic 2D matrix. Row vectors are the representation
 */
public interface Matrix2D
{
	/**
	 * Get the number of rows of the matrix
	 * @return
	 */
	public int getNumRows();
	
	/**
	 * Get the number of columns of the matrix
	 * @return
	 */
	public int getNumColumns();
	
	/**
	 * Get the ith row vector (zero-indexed)
	 * @param i row index
	 * @return row vector
	 */
	public Point getRow(int i);
	
	/**
	 * Convert to a primitive double[][] representation, useful for matrix operations
	 * @return primitive array
	 */
	public double[][] toDenseArray();
	
	/**
	 * Get the transpose of the matrix
	 * @return
	 */
	public Matrix2D getTranspose();
	
	/**
	 * Vector multiple
	 * @param vector
	 * @return
	 */
	public Point multiply(Point vector);
	
	/**
	 * Get the Frobenious norm squared = sum of squares of all elements
	 * @return
	 */
	public default double getFrobeniusNormSq()
	{
		// Sum of squared row magnitudes. For example, rows [1,2] and [3,0] give 1+4+9 = 14. With
		// no rows the result is 0.
		double out = 0;
		
		for (int i=0; i<getNumRows(); i++)
			out += getRow(i).getMagnitudeSquared();
		
		return out;
	}
	
	
	/**
	 * Convert to a real matrix for the Hipparchus API
	 * @return real matrix
	 */
	public default RealMatrix toRealMatrix()
	{
		// The false flag wraps the array without copying, so for DenseMatrix2D the RealMatrix
		// shares this matrix's backing data.
		return new Array2DRowRealMatrix(toDenseArray(), false);
	}
	

	
	/**
	 * Format the matrix as a pretty string, one row per line
	 * @return pretty string
	 */
	public default String toPrettyString()
	{
		StringBuilder sb = new StringBuilder();
		
		for (int i=0; i<getNumRows(); i++)
		{
			double[] denseRow = getRow(i).getCoordinateArray();
			sb.append("[");
			
			for (double x : denseRow)
				sb.append(String.format("%2.2f ", x));
			sb.append(String.format("]%n"));
		}
		
		return sb.toString();
	}
}

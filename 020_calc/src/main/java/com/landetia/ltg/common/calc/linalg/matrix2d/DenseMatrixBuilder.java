package com.landetia.ltg.common.calc.linalg.matrix2d;

import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.ArrayList;

/**
 * A dense matrix builder useful to construct a dense matrix by adding rows one at a time
 */
public class DenseMatrixBuilder
{	
	/**
	 * Static factory method
	 * @param numColumns
	 * @return
	 */
	public static DenseMatrixBuilder of(int numColumns)
	{
		return new DenseMatrixBuilder(numColumns);
	}
	
	/**
	 * A list of row vectors arrays pointers
	 */
	private final ArrayList<double[]> vectorArray;
	
	/**
	 * The number of columns in the matrix
	 */
	private final int numColumns;
	
	/**
	 * Constructor specifying the number of columns
	 * @param numColumns
	 */
	private DenseMatrixBuilder(int numColumns)
	{
		this.numColumns = numColumns;
		vectorArray = new ArrayList<double[]>();
	}
	
	/**
	 * Add a row vector
	 * @param vector
	 */
	public void addRow(Point vector)
	{
		addRow(vector.getCoordinateArray());
	}
	
	public void addRow(double[] x)
	{
		// Rows of the wrong length are rejected here, so the arraycopy in build() never runs past
		// the end of a row.
		if (x.length != numColumns)
			throw new IllegalArgumentException("Length of x " + 
					x.length + " does not equal expected length " + numColumns);
		
		// The caller's array is kept, not copied. Changes to it before build() still reach the
		// built matrix.
		vectorArray.add(x);
	}

	/**
	 * Convert to DenseMatrix2D
	 * @return
	 */
	public DenseMatrix2D build()
	{
		// Every row is copied into a fresh array, so the built matrix shares nothing with the
		// added rows. An empty builder yields zero rows, whose getNumColumns() then fails.
		double[][] x = new double[vectorArray.size()][numColumns];
		
		for (int i=0; i<vectorArray.size(); i++)
			System.arraycopy(vectorArray.get(i), 0, x[i], 0, numColumns);
		
		return DenseMatrix2D.of(x);
	}
	
}

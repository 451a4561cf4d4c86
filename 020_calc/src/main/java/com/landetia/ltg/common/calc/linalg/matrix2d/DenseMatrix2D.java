package com.landetia.ltg.common.calc.linalg.matrix2d;

import com.landetia.ltg.common.calc.geometry.point.DensePoint;
import com.landetia.ltg.common.calc.geometry.point.Point;

public class DenseMatrix2D implements Matrix2D
{
	/**
	 * Factory method to create a new matrix
	 * @param matrix
	 * @return
	 */
	public static DenseMatrix2D of(double[][] matrix)
	{
		return new DenseMatrix2D(matrix);
	}
	
	/**
	 * Turns a matrix into a DenseMatrix2D
	 * @param matrix
	 * @return
	 */
	public static DenseMatrix2D of(Matrix2D matrix)
	{
		return of(matrix.toDenseArray());
	}
	
	/**
	 * Dense backing data
	 */
	private final double[][] matrix;
	
	/**
	 * Constructor, stores pointer to backing data without copying
	 * @param matrix
	 */
	private DenseMatrix2D(double[][] matrix)
	{
		this.matrix = matrix;
	}
	
	@Override
	public int getNumRows()
	{
		return matrix.length;
	}

	@Override
	public int getNumColumns()
	{
		// Column count is read from the first row, so a matrix with no rows throws here, and all
		// rows are assumed to have this same length.
		return matrix[0].length;
	}

	@Override
	public Point getRow(int i)
	{
		return DensePoint.of(matrix[i]);
	}

	@Override
	public double[][] toDenseArray()
	{
		// Returns the backing array itself, so writes through it change this matrix.
		return matrix;
	}

	@Override
	public Point multiply(Point vector)
	{		
		// toRealMatrix wraps the backing data without copying, and Hipparchus operate throws if
		// the vector length differs from the column count.
		return DensePoint.of(toRealMatrix().operate(vector.toRealVector()).toArray());
	}

	@Override
	public Matrix2D getTranspose()
	{
		return DenseMatrix2D.of(toRealMatrix().transpose().getData());
	}
}

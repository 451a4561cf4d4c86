package com.landetia.ltg.common.calc.linalg.matrix2d;

import com.landetia.ltg.common.calc.geometry.point.MutableSparsePoint;
import com.landetia.ltg.common.calc.geometry.point.SparsePoint;

import java.util.ArrayList;

/**
 * A sparse matrix that does not have a predetermined number of rows
 * Rows can be added one by one
 */
public class MutableSparseMatrix implements SparseMatrix2D
{	
	/**
	 * Create a sparse matrix with the given number of columns
	 * @param numCols
	 * @return
	 */
	public static MutableSparseMatrix of(int numCols)
	{
		return new MutableSparseMatrix(numCols);
	}
	
	/**
	 * Turn a generic matrix into a sparse matrix
	 * @param matrix
	 * @return
	 */
	public static MutableSparseMatrix of(Matrix2D matrix)
	{
		// Goes through a full dense array, so a sparse input is first expanded to every element.
		return of(matrix.toDenseArray());
	}
	
	/**
	 * Turn a primitive array of rows into a sparse matrix
	 * @param x
	 * @return
	 */
	public static MutableSparseMatrix of(double[][] x)
	{
		// The column count comes from the first row, so an empty array throws here. Later rows of
		// a different length are rejected by addRow.
		MutableSparseMatrix out = of(x[0].length);
				
		for (double[] row : x)
			out.addRow(MutableSparsePoint.of(row));
		
		return out;	
	}
	
	/**
	 * The number of columns must be fixed
	 */
	private final int numCols;
	
	/**
	 * A list of row vectors
	 */
	private final ArrayList<SparsePoint> data;
	
	/**
	 * Constructor specifying the number of columns
	 * @param numColumns
	 */
	private MutableSparseMatrix(int numColumns)
	{
		this.numCols = numColumns;
		data = new ArrayList<SparsePoint>();
	}
	
	@Override
	public int getNumRows()
	{
		return data.size();
	}

	@Override
	public int getNumColumns()
	{
		return numCols;
	}

	@Override
	public SparsePoint getRow(int i)
	{
		return data.get(i);
	}
	
	/**
	 * Add a row vector, which extends the number of rows in the matrix
	 * @param rowVector
	 */
	public void addRow(SparsePoint rowVector)
	{
		// Keeps every row the same length as the fixed column count, which getTranspose and
		// toDenseArray rely on.
		if (rowVector.getNumDimensions() != numCols)
			throw new IllegalArgumentException("Vector size " + 
					rowVector.getNumDimensions() + 
					" does not equal column count " + numCols);
		
		// The row is stored by reference and getRow returns that same object, so changing it
		// changes the matrix.
		data.add(rowVector);
	}
}

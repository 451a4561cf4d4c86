package com.landetia.ltg.common.calc.linalg.matrix2d;

import com.landetia.ltg.common.calc.geometry.point.DensePoint;
import com.landetia.ltg.common.calc.geometry.point.MutableSparsePoint;
import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.geometry.point.SparsePoint;

/**
 * A sparse n x m matrix, where a fraction of all the elements are zero
 */
public interface SparseMatrix2D extends Matrix2D
{	
	@Override
	public SparsePoint getRow(int i);
	
	
	/**
	 * Override method of getTranspose() to yield a SparseMatrix2D
	 */
	@Override
	public default Matrix2D getTranspose()
	{	
		// The transpose has one column per original row, and one row per original column.
		MutableSparseMatrix out = MutableSparseMatrix.of(getNumRows());

		int m = getNumRows();
		// n is taken from the first row rather than from getNumColumns(), so this needs at least
		// one row.
		int n = getRow(0).getNumDimensions();
		
		// All n empty rows are created first so that entries can be put into any row j in any
		// order.
		for (int j=0; j<n; j++)
	    	out.addRow(MutableSparsePoint.of(m));
		    
		for (int i=0; i<m; i++)
		{
			SparsePoint row = getRow(i);

		    // Only nonzero entries are visited. Entry (i, j) becomes entry (j, i) of the
		    // transpose.
		    for (int j : row.getNonzeroIndices())
		    {
		    	((MutableSparsePoint)out.getRow(j)).put(i, row.getCoordinate(j));
		    }
		}
		
		return out;
	}
	
	/**
	 * Sparse vector multiplication
	 * Output is a dense Point
	 */
	@Override
	public default Point multiply(Point vector)
	{
		double[] out = new double[this.getNumRows()];
		
		for (int i=0; i<getNumRows(); i++)
		{
			// Each output element is one sparse row dotted with the vector, so the result length
			// equals the row count.
			out[i] = getRow(i).dot(vector);
		}
		
		return DensePoint.of(out);
	}
	
	/**
	 * Convert to a primitive array to be used for a dense matrix
	 * If you want to make a dense matrix from a sparse matrix, put it to a DenseMatrix2D first
	 * @return
	 */
	@Override
	public default double[][] toDenseArray()
	{
		double[][] out = new double[getNumRows()][getNumColumns()];
		
		for (int i=0; i<getNumRows(); i++)
		{
			double[] row = getRow(i).getCoordinateArray();
			
			// Copies exactly getNumColumns() entries, so every row array must be at least that
			// long.
			System.arraycopy(row, 0, out[i], 0, getNumColumns());
		}
		
		return out;
	}
}

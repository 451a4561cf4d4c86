package com.landetia.ltg.common.calc.linalg.model;

import com.landetia.ltg.common.calc.geometry.point.DensePoint;
import com.landetia.ltg.common.calc.geometry.point.MutableSparsePoint;
import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.linalg.matrix2d.DenseMatrix2D;
import com.landetia.ltg.common.calc.linalg.matrix2d.MutableSparseMatrix;
import com.landetia.ltg.common.calc.linalg.solver.ImmutableLinearSolverInput;
import com.landetia.ltg.common.calc.linalg.solver.LinearSolverInput;
import com.landetia.ltg.common.calc.util.Tuple;

import java.util.List;
import java.util.function.Function;

/**
 * An interface for list of basis functions that can be applied to a data type T in order to predict
 */
public interface BasisFunctionCollection<T> extends Function<T, Point>
{
	/**
	 * The number of basis functions should equal the number of dimensions in the output point
	 * @return
	 */
	public int getNumFunctions();
	
	/**
	 * Convert a set of input/output observations into a linear solver input
	 * The resulting matrix will be dense
	 * 
	 * @param xyList
	 * @return
	 */
	public default LinearSolverInput getDirectDenseSolverInput(List<Tuple<T, Double>> xyList)
	{
		// One row per observation and one column per basis function.
		double[][] basisMatrix = new double[xyList.size()][getNumFunctions()];
		double[] targetValues = new double[xyList.size()];
		
		// i advances in the list's iteration order, so row i and target i always come from the
		// same observation.
		int i=0;
		
		for (Tuple<T, Double> obs : xyList)
		{
			double[] row = apply(obs.getA()).getCoordinateArray();
			// Copies row.length entries. A shorter point leaves the remaining columns at 0, and a
			// longer one throws.
			System.arraycopy(row, 0, basisMatrix[i], 0, row.length);
			// Unboxing the Double target throws NullPointerException if it is null.
			targetValues[i] = obs.getB();
			
			i++;
		}
		
		return ImmutableLinearSolverInput.builder()
				.vector(DensePoint.of(targetValues))
				.matrix(DenseMatrix2D.of(basisMatrix))
				.build();
	}
	
	/**
	 * Convert a set of input/output observations into a linear solver input
	 * The resulting matrix will be sparse, which is useful if some basis functions return sparse points
	 * 
	 * @param xyList
	 * @return
	 */
	public default LinearSolverInput getDirectSparseSolverInput(List<Tuple<T, Double>> xyList)
	{
		// The column count is fixed by getNumFunctions(), so addRow throws for any point of
		// another dimension instead of padding it.
		MutableSparseMatrix basisMatrix = MutableSparseMatrix.of(getNumFunctions());
		double[] targetValues = new double[xyList.size()];
		
		int i=0;
		
		for (Tuple<T, Double> obs : xyList)
		{
			basisMatrix.addRow(MutableSparsePoint.of(apply(obs.getA())));
			targetValues[i] = obs.getB();
			
			i++;
		}
		
		return ImmutableLinearSolverInput.builder()
				.matrix(basisMatrix)
				.vector(DensePoint.of(targetValues))
				.build();
	}
	
	/**
	 * Convert a set of difference input/output observations into a linear solver input
	 * The resulting matrix will be dense
	 * 
	 * @param x1x2yDiffList
	 * @return
	 */
	public default LinearSolverInput getDifferentialDenseSolverInput(List<Tuple<Tuple<T, T>, Double>> x1x2yDiffList)
	{
		double[][] basisDiffMatrix = new double[x1x2yDiffList.size()][getNumFunctions()];
		double[] targetDiffValues = new double[x1x2yDiffList.size()];
		
		int i=0;
		
		for (Tuple<Tuple<T, T>, Double> obs : x1x2yDiffList)
		{
			Tuple<T, T> x1y1 = obs.getA();
			
			// Each row is f(x1) minus f(x2), matched with the target difference. For example,
			// f(x1)=[1,2] and f(x2)=[0,1] give [1,1]. A basis function with equal output for both
			// inputs gives 0 in its column.
			double[] rowDiff = apply(x1y1.getA()).subtract(apply(x1y1.getB())).getCoordinateArray();
			
			System.arraycopy(rowDiff, 0, basisDiffMatrix[i], 0, rowDiff.length);
			targetDiffValues[i] = obs.getB();
			
			i++;
		}
		
		return ImmutableLinearSolverInput.builder()
				.vector(DensePoint.of(targetDiffValues))
				.matrix(DenseMatrix2D.of(basisDiffMatrix))
				.build();
	}
	
	/**
	 * Convert a set of difference input/output observations into a linear solver input
	 * The resulting matrix will be sparse, which is useful if some basis functions return sparse points
	 * 
	 * @param x1x2yDiffList
	 * @return
	 */
	public default LinearSolverInput getDifferentialSparseSolverInput(List<Tuple<Tuple<T, T>, Double>> x1x2yDiffList)
	{
		MutableSparseMatrix basisMatrix = MutableSparseMatrix.of(getNumFunctions());
		double[] targetDiffValues = new double[x1x2yDiffList.size()];
		
		int i=0;
		
		for (Tuple<Tuple<T, T>, Double> obs : x1x2yDiffList)
		{
			Tuple<T, T> x1y1 = obs.getA();
			
			// Same difference as in the dense version. Here its length must equal
			// getNumFunctions() or addRow throws.
			double[] rowDiff = apply(x1y1.getA()).subtract(apply(x1y1.getB())).getCoordinateArray();
			
			basisMatrix.addRow(MutableSparsePoint.of(rowDiff));
			targetDiffValues[i] = obs.getB();
			
			i++;
		}
		
		return ImmutableLinearSolverInput.builder()
				.matrix(basisMatrix)
				.vector(DensePoint.of(targetDiffValues))
				.build();
	}
}

package com.landetia.ltg.common.calc.linalg.model.realnd;

import com.landetia.ltg.common.calc.geometry.grid.ImmutableRowMajorIndexCalculator;
import com.landetia.ltg.common.calc.geometry.grid.RowMajorIndexCalculator;
import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;
import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.linalg.matrix2d.DenseMatrix2D;
import com.landetia.ltg.common.calc.linalg.matrix2d.Matrix2D;
import com.landetia.ltg.common.calc.linalg.model.BasisFunctionCollection;

import java.util.List;

/**
 * Collection of basis functions for approximation over N-dimensional real space
 */
public interface BasisFunctionCollectionND extends BasisFunctionCollection<Point> {

    public int getNumDimensions();

    /**
     * Generate string for display of basis function values evaluated at query points
     *
     * @param inputRowArray a 2-dimensional input array of points at which to evaluate the basis functions
     * @return formatted table displaying the coordinates and the value of each basis function for each query point
     */
    default public String getBasisFunctionPlotDisplayString(Matrix2D inputRowArray){

        int numBasisFunctions = getNumFunctions();
        int numDimensions = getNumDimensions();

        StringBuilder sb = new StringBuilder();
        // Leading line break, so the table always starts on its own line; no trailing line break
        // is added.
        sb.append(String.format("%n"));

        // Header order matches the row layout: coordinates x0..x(N-1) first, then b0..b(M-1).
        for(int d = 0; d < numDimensions; d++){
            sb.append(String.format("x%d ", d));
        }

        for(int b = 0; b < numBasisFunctions; b++){
            sb.append(String.format("b%d ", b));
        }

        int numRows = inputRowArray.getNumRows();

        for(int rowIndex = 0; rowIndex < numRows; rowIndex++){

            sb.append(String.format("%n"));

            Point row = inputRowArray.getRow(rowIndex);

            // Each row prints the point's coordinates first, then every basis value at that point.
            for(double xi : row.getCoordinateArray()){
                sb.append(String.format("%5.2f ", xi));
            }

            for(double basisValue : apply(row).getCoordinateArray()){
                sb.append(String.format("%5.2f ", basisValue));
            }
        }

        return sb.toString();
    }

    /**
     * Calculate basis function sum at each input point
     *
     * @param inputRowArray a 2-dimensional input array of points at which to evaluate the basis functions
     *
     * @return an array of values representing the sum of evaluated basis function values for each point in the input array
     * */
    default public double[] getBasisFunctionSums(Matrix2D inputRowArray){

        // One sum per input row; a matrix with no rows gives an empty array.
        double[] out = new double[inputRowArray.getNumRows()];

        for(int i = 0; i < out.length; i++){
            out[i] = apply(inputRowArray.getRow(i)).sum();
        }

        return out;
    }

    /**
     * Static convenience method for generating a matrix of evenly sampled points from specified uniform sampled intervals
     *
     * @param intervalList a list of UniformSampledInterval objects
     * @return 2-dimensional matrix from which each row vector corresponds to one point in the multi-dimensional grid of evenly sampled points
     */
    static public Matrix2D generateUniformSampledInputs(List<UniformSampledInterval> intervalList){

        final int numDimensions = intervalList.size();
        final int[] intervalLengths = new int[intervalList.size()];

        // The row count is the product of the step counts, e.g. 3 and 4 steps give 12 rows. An
        // empty list leaves it at 1 and gives a single row with no columns. The product is not
        // checked against int overflow.
        int numRows = 1;
        int dimIndx = 0;

        for(UniformSampledInterval interval : intervalList){
            intervalLengths[dimIndx++] = interval.getNumberSteps();
            numRows *= interval.getNumberSteps();
        }

        // Maps each flat row number to one step index per interval, so every combination of steps
        // appears exactly once.
        RowMajorIndexCalculator intervalRIC =
                ImmutableRowMajorIndexCalculator.builder()
                        .dimensionSizes(intervalLengths)
                        .build();

        double[][] out = new double[numRows][intervalList.size()];

        for(int row = 0; row < intervalRIC.getNumberRowMajorIndices(); row++){

            int[] dimensionIndices = intervalRIC.getDimensionIndices(row);

            for(int d = 0; d < numDimensions; d++){

                // Each coordinate is the centre of the selected segment, not one of its
                // boundaries.
                out[row][d] = intervalList.get(d).getSegment(dimensionIndices[d]).getCenter();
            }
        }

        return DenseMatrix2D.of(out);
    }
}

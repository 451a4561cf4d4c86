package com.landetia.ltg.common.calc.linalg.model.realnd;

import com.landetia.ltg.common.calc.geometry.grid.ImmutableRowMajorIndexCalculator;
import com.landetia.ltg.common.calc.geometry.grid.RowMajorIndexCalculator;
import com.landetia.ltg.common.calc.geometry.point.DensePoint;
import com.landetia.ltg.common.calc.geometry.point.MutableSparsePoint;
import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.geometry.point.SparsePoint;
import com.landetia.ltg.common.calc.linalg.model.real1d.BasisFunctionCollection1D;
import com.landetia.ltg.common.calc.util.CartesianProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.immutables.value.Value;

/**
 * An N-dimenstional basis function collection comprised of outer products of orthogonal 1-D basis function collections
 */
@Value.Immutable
public interface BasisFunctionCollectionNDOrtho extends BasisFunctionCollectionND {

    /**
     * List order defines the dimension order: coordinate d of an input point is passed to
     * collection d.
     */
    public List<BasisFunctionCollection1D> getBasisCollections();

    /**
     * @return the number of dimensions in the basis function collection
     */
    @Override
    @Value.Derived
    default public int getNumDimensions(){
        return getBasisCollections().size();
    }

    /**
     * @return the row major index calculator for converting from basis function index to dimensional indices
     */
    @Value.Derived
    default public RowMajorIndexCalculator getRowMajorIndexCalculator(){

        // Entry i is the function count of collection i; the total function count is their
        // product, e.g. 3 and 4 give 12.
        int[] dimensionSizes = new int[getNumDimensions()];

        for(int i = 0; i < getNumDimensions(); i++){

            dimensionSizes[i] = getBasisCollections().get(i).getNumFunctions();
        }

        return ImmutableRowMajorIndexCalculator.builder()
                .dimensionSizes(dimensionSizes)
                .build();
    }

    /**
     * @return the number of basis functions in the outer product basis function collection
     */
    @Override
    @Value.Derived
    default public int getNumFunctions(){
        // Cast to int: the product of all 1-D function counts must fit in an int.
        return (int)getRowMajorIndexCalculator().getNumberRowMajorIndices();
    }

    /**
     * Dense variant of {@link #apply(Point)}, which evaluates every N-D basis function product, including zeros.
     * @param inputPoint N-D input point, whose length equals the number of dimensions in the basis function collection
     * @return a dense point holding, for each N-D basis function, the product of the 1-D basis function values
     */
    public default Point applyDense(Point inputPoint){

        // Evaluates all numFunctions products, including zeros, at a cost of numFunctions times
        // numDimensions multiplications.
        double[] out = new double[getNumFunctions()];
        List<Point> basisFunctionOutputs = new ArrayList<>();
        int dIndx = 0;

        for(BasisFunctionCollection1D basisFunctionCollection1D : getBasisCollections()){
            // The input point needs at least getNumDimensions coordinates; any extra ones are
            // ignored.
            double xd = inputPoint.getCoordinate(dIndx++);
            basisFunctionOutputs.add(basisFunctionCollection1D.apply(xd));
        }

        for(int indx = 0; indx < getNumFunctions(); indx++){
            // Decodes the flat index into one 1-D function index per dimension, using the same
            // mapping as apply.
            final int[] dimensionIndices = getRowMajorIndexCalculator().getDimensionIndices(indx);
            double yProd = 1.;

            for(int d = 0; d < getNumDimensions(); d++){

                yProd *= basisFunctionOutputs.get(d).getCoordinate(dimensionIndices[d]);
            }

            out[indx] = yProd;
        }

        return DensePoint.of(out);
    }

    @Override
    default public Point apply(Point inputPoint){

        // Only combinations of entries stored in the 1-D sparse results are visited; every other
        // position stays unset in out.
        MutableSparsePoint out = MutableSparsePoint.of(getNumFunctions());
        final List<List<Map.Entry<Integer, Double>>> basisFunctionOutputs = new ArrayList<>();
        int dIndx = 0;

        for(BasisFunctionCollection1D basisFunctionCollection1D : getBasisCollections()){
            double xd = inputPoint.getCoordinate(dIndx++);
            SparsePoint basis = MutableSparsePoint.of(basisFunctionCollection1D.apply(xd));
            // Copied into lists because the Cartesian product below is built from lists, one per
            // dimension and in dimension order.
            basisFunctionOutputs.add(new ArrayList<>(basis.getEntrySet()));
        }

        CartesianProduct<Map.Entry<Integer, Double>> cartesianProduct =
                CartesianProduct.of(basisFunctionOutputs);

        cartesianProduct.forEachRemaining(singleCombo -> {
            int dIndex = 0;
            int[] dimensionIndexArray = new int[getNumDimensions()];
            double yProd = 1.;

            for(Map.Entry<Integer, Double> entry : singleCombo){

                // Relies on each combination holding exactly one entry per dimension, in list
                // order; the key is that dimension's 1-D function index.
                dimensionIndexArray[dIndex++] = entry.getKey();
                yProd *= entry.getValue();
            }

            // Same row-major mapping as applyDense, so sparse and dense results index the N-D
            // functions identically.
            int rowMajorIndex = (int)getRowMajorIndexCalculator().getRowMajorIndex(dimensionIndexArray);
            out.put(rowMajorIndex, yProd);
        });

        return out;
    }

}

package com.landetia.ltg.common.calc.grid.dimensions;

import com.landetia.ltg.common.calc.geometry.grid.ImmutableUniformSampledGrid;
import com.landetia.ltg.common.calc.geometry.grid.UniformSampledGrid;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.geometry.grid.VoxelIndex;
import com.landetia.ltg.common.calc.util.CartesianProduct;
import com.landetia.ltg.common.calc.util.Tuple;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.immutables.value.Value;

/**
 * An ordered list of the GridDimensions.
 * <p>
 * An N-dimensional grid is described by a list of N grid dimension
 * specifications. The method getUniformSampledGrid() returns an n-dimensional
 * UniformSampledGrid, and an indexing scheme that specifies a mapping from the
 * N dimensional grid position indices and the corresponding one dimensional
 * index.
 * <p>
 * An order list of the GridDimension combined together to form a N-Dimensional
 * Grid, of any number of axes.
 * <p>
 * A grid dimension list constructs the grid derived from its list of grid dimensions.
 * <p>
 * From any grid dimension list, we can always generate its corresponding grid.
 */
@Value.Immutable
public interface GridDimensionList<T> {
	/**
	 * List order fixes the order of the grid axes, of the index lists and of the serialized lines.
	 */
	List<GridDimension<T>> getList();

	
	/**
	 * Returns the n-dimensional UniformSampledGrid corresponding to this 
	 * grid dimension list.
	 * 
	 * @return UniformSampledGrid
	 */
	@Value.Derived
	default UniformSampledGrid getUniformSampledGrid() {
		// This is derived, so the grid is built once when the immutable instance is created, with
		// one interval per dimension in list order.
		ImmutableUniformSampledGrid.Builder builder = ImmutableUniformSampledGrid.builder();
		
		for (GridDimension<T> gd : getList()) {
			builder.addIntervalList(gd.getUniformInterval());
		}
		
		return builder.build();
	}

	/**
     * Returns dimension index lists that the item resides into 
     * in the grid defined by this grid dimension list
     * 
     * @param item data item
     * @return List of list of integers
     */
	default List<List<Integer>> getDimensionIndexLists(T item) {
        // Holds one inner list per dimension, in list order. An inner list is empty when the item
        // falls outside that dimension.
        List<List<Integer>> dimensionIndexLists = new ArrayList<List<Integer>>();
        for (GridDimension<T> gd : getList()) {
            int[] dimensionIndexArray = gd.getIndices(item);
            List<Integer> dimensionIndexList = new ArrayList<Integer>(dimensionIndexArray.length);
            for (int dimensionIndex : dimensionIndexArray) {
                dimensionIndexList.add(dimensionIndex);
            }
            dimensionIndexLists.add(dimensionIndexList);
        }
        return dimensionIndexLists;
	}

	/**
	 * Returns all the VoxelIndices corresponding to accepted indices in each
	 * dimension.
	 * <p>
	 * The combination of all the index tuples
	 * looping through each dimension gives all of the voxel indices.
	 * A Cartesian product of the dimension index lists is calculated.
	 * <p>
	 * Then the voxel indices are retrieved from the row-major index calculator
	 * of the grid.
	 * 
	 * @param t item
	 * @return List of VoxelIndex
	 */
	default List<VoxelIndex> getVoxelIndices(T t) {
		// Derived variables
		final List<List<Integer>> dimensionIndexLists = getDimensionIndexLists(t);
		
		// An item outside any one dimension lies in no voxel, so the result is empty before any
		// product is built.
		for (List<Integer> dimensionIndexList : dimensionIndexLists) {
			final int indexSize = dimensionIndexList.size();
			if (indexSize == 0) {
				return List.of();
			}
		}

		// Calculate tuples that are within the grid dimensions.
		CartesianProduct<Integer> cartesianProduct = CartesianProduct.of(dimensionIndexLists);

		// Adds one flat index per tuple of the product. For example, 3 x-indices and 2 y-indices
		// give 6 voxel indices.
		List<VoxelIndex> out = new LinkedList<VoxelIndex>();
		while (cartesianProduct.hasNext()) {
		    out.add(
	            getUniformSampledGrid().getRowMajorIndexCalculator()
	                .getIndexFromDimensionIndices(
                        cartesianProduct.next().stream().mapToInt(i -> i).toArray()));
		}

		return out;
	}

	/**
	 * Returns a list of grid voxel index-voxel tuples turned out from associated index list.
	 * 
	 * @param item data item
	 * @return list of voxel index-voxel tuples
	 */
	default List<Tuple<VoxelIndex, Voxel>> getVoxelTuples(T item) {
		// Keeps the order of getVoxelIndices, with one tuple per index.
		return getVoxelIndices(item)
		        .stream()
		        .map(i -> getUniformSampledGrid().getVoxelTuple(i))
		        .collect(Collectors.toList());
	}

    @Value.Derived
    default String getSerializationString() {
        // Each dimension's line ends with "\n". An empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (GridDimension<?> gd : getList()) {
            sb.append(String.format("%s\n", gd.getSerializationString()));
        }
        return sb.toString();
    }


}

package com.landetia.ltg.common.calc.grid.dimensions;

import com.landetia.ds.ltg.util.Utils;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.geometry.grid.VoxelIndex;
import com.landetia.ltg.common.calc.util.AsciSerializable;
import com.landetia.ltg.common.calc.util.Tuple;

import java.io.PrintWriter;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.immutables.value.Value;

/**
 * The gridding process takes location and other (intensive / extensive?) quantities,
 * and counts the number of data items included in each grid cell (and perhaps
 * other quantities).
 * 
 * A gridding specification specifies the exact methodology by which this process
 * is realized.
 */
@Value.Immutable
public interface GriddingSpecification<T> 
    extends 
    Function<T, List<Tuple<VoxelIndex, Voxel>>>,
    AsciSerializable {
    /**
     * Written as the first line of serialize(), before the dimension lines.
     */
    public static final String HEADER_DIMENSIONS = "DIMENSIONS";
	/**
	 * Returns a grid dimension specification 
	 * Includes one or more dimensions of the grid.
	 * 
	 * @return list of grid dimensions
	 */
	GridDimensionList<T> getGridDimensionList();
	
	/**
	 * Returns a predicate that is used to decide whether to
	 * include an item in a voxel.
	 * 
	 * @return predicate
	 */
	BiPredicate<Voxel, T> getAcceptPredicate();

	/**
	 * Returns voxel filtering information to include / exclude voxels based on
	 * other criteria besides the predicate provided. Voxel filtering
	 * information is a mix of catch_all, always include, and always exclude filters.
	 * 
	 * See VoxelInfo for more info.
	 * Defaults to ImmutableVoxelInfo.builder().build()
	 * 
	 * @return voxel info used with filtering.
	 */
    @Value.Default
	default VoxelInfo getVoxelInfo() {
		// Used when the builder sets no voxel info.
		return ImmutableVoxelInfo.builder().build();
	}

	/**
	 * 
	 * Determines which cells (and their indices) that an item should be included in.
	 * <p>
	 * Returns a list of grid voxel indices and voxels turned out from associated index lists.
	 * Grid voxel index is (list of dimension indices) -> (flat voxel index) for full gridding grid.
	 * Grid voxel is in (voxel center coordinates) -> (voxel value) form.
	 * 
	 * @param t 	data item to be checked for acceptance in a grid cell.
	 * @return Pairs of index tuples representing an acceptable grid cell
	 * 			and their respective voxel contents.
	 */
    @Override
	default List<Tuple<VoxelIndex, Voxel>> apply(T t) {
		// The predicate takes the voxel first and the item second. tuple.getB() is the Voxel.
		final Predicate<Tuple<VoxelIndex, Voxel>> isAcceptVoxelIndex = 
		        tuple -> getAcceptPredicate().test(tuple.getB(), t);

		// Candidates come only from the dimension list, so the predicate can drop voxels but never
		// add them. Their order is kept.
		return getGridDimensionList().getVoxelTuples(t).stream()
		        .filter(isAcceptVoxelIndex).collect(Collectors.toList());
	}

    @Override
    default void serialize(final @NotNull PrintWriter writer) {
        // The output is "DIMENSIONS" followed by one line per dimension, for example
        // "DIMENSIONS\nx,-10.0000,30.0000,5\n".
        Utils.printf(writer, "%s\n", HEADER_DIMENSIONS);
        Utils.printf(writer, "%s", getGridDimensionList().getSerializationString());
    }

}

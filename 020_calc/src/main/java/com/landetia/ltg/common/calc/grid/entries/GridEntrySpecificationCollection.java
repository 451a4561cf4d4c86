/*
 * Merges several entry specifications into one. Each voxel gets a collection entry built from
 * every child specification, and the field names are the children's names joined in the same
 * order.
 */
package com.landetia.ltg.common.calc.grid.entries;

import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.dimensions.VoxelInfo;

import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.immutables.value.Value;

@Value.Immutable
public interface GridEntrySpecificationCollection<T> extends GridEntrySpecification<T> {

    List<GridEntrySpecification<T>> getGridEntrySpecificationList();

    @Override
    public default BiFunction<Voxel, VoxelInfo, GridEntry<T>> getGridEntryFunction() {
        // Builds a new collection on each call. Each child's function is applied to the same voxel
        // and info, in list order.
        return (voxel, voxelInfo) -> {
            ImmutableGridEntryCollection.Builder<T> builder = ImmutableGridEntryCollection.builder();
            for (GridEntrySpecification<T> ges : getGridEntrySpecificationList()) {
                builder.addGridEntryList(ges.getGridEntryFunction()
                        .apply(voxel, voxelInfo));
            };
            return builder.build();
        };
    }

    @Override
    public default List<String> getFieldNames() {
        // Names are flattened in list order, just as the built collection flattens its children's
        // values. The two therefore line up as long as each child entry reports as many values as
        // its specification names.
        return getGridEntrySpecificationList().stream()
                .flatMap(g -> g.getFieldNames()
                        .stream())
                .collect(Collectors.toList());
    }
}

/*
 * Specifies a per-voxel entry of summed double fields. The field names come from the field list,
 * in the same order as the values the entry reports.
 */
package com.landetia.ltg.common.calc.grid.entries.util.scalersum;

import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.dimensions.VoxelInfo;
import com.landetia.ltg.common.calc.grid.entries.GridEntry;
import com.landetia.ltg.common.calc.grid.entries.GridEntrySpecification;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

import org.immutables.value.Value;

@Value.Immutable
public interface DoubleFieldListGridEntrySpecification<T> extends GridEntrySpecification<T> {

    public List<DoubleScalarField<T>> getFields();

    public default List<String> getFieldNames() {
        final List<String> out = new LinkedList<String>();
        for (DoubleScalarField<T> fl : getFields()) {
            out.add(fl.getName());
        }
        return out;
    }

    public default BiFunction<Voxel, VoxelInfo, GridEntry<T>> getGridEntryFunction() {
        // The voxel and its info are ignored. Each call yields a new entry with zeroed sums over
        // the same field list.
        return (v, vi) -> {
            return DoubleFieldListGridEntry.of(getFields());
        };
    }

}

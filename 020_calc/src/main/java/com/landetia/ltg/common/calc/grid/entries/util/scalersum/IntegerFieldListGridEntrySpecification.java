/*
 * Describes a grid entry whose columns are the integer fields: the column names come from each
 * field's getName, and every voxel gets its own summing entry.
 */
package com.landetia.ltg.common.calc.grid.entries.util.scalersum;

import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.dimensions.VoxelInfo;
import com.landetia.ltg.common.calc.grid.entries.GridEntry;
import com.landetia.ltg.common.calc.grid.entries.GridEntrySpecification;

import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.immutables.value.Value;

@Value.Immutable
public interface IntegerFieldListGridEntrySpecification<T> extends GridEntrySpecification<T> {
  List<IntegerScalarField<T>> getFields();

  @Override
  default List<String> getFieldNames() {
    return getFields().stream().map(field -> field.getName()).collect(Collectors.toList());
  }

  @Override
  default BiFunction<Voxel, VoxelInfo, GridEntry<T>> getGridEntryFunction() {
    // The voxel and grid info are ignored; each call creates a separate totals array but shares
    // the same field list.
    return (voxel, grid) -> IntegerFieldListGridEntry.of(getFields());
  }

}

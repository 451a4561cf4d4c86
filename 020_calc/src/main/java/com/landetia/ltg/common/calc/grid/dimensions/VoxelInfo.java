package com.landetia.ltg.common.calc.grid.dimensions;

import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import java.util.Optional;
import java.util.function.Function;

import org.immutables.value.Value;

/**
 * What grid entries may need to know about a voxel beyond its intervals: where it lies on earth,
 * when the grid has latitude and longitude dimensions.
 */
@Value.Immutable
public interface VoxelInfo {

    Optional<Function<Voxel, GeoCoordinate>> getLocationFunction();
}

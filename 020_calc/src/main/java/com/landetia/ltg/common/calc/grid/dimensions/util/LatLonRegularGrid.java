/*
 * Models a regular latitude/longitude grid over geo coordinates by pairing a latitude dimension
 * spanning -90 to 90 degrees with a longitude dimension spanning -180 to 180 degrees, each split
 * into a configurable number of steps (180 and 360 by default). Both dimensions are combined into
 * one dimension list, which maps a location to a voxel index and maps an index back to the cell
 * center. Index arguments can be a location, a flat row-major index or a voxel index, and all of
 * them end at the voxel-index overload.
 */
package com.landetia.ltg.common.calc.grid.dimensions.util;

import com.landetia.ltg.common.calc.geometry.grid.ImmutableUniformSampledInterval;
import com.landetia.ltg.common.calc.geometry.grid.VoxelIndex;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimension;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimensionList;
import com.landetia.ltg.common.calc.grid.dimensions.ImmutableGridDimensionList;
import com.landetia.ltg.common.calc.grid.dimensions.ImmutableGridDimensionSingle;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;

import org.immutables.value.Value;

@Value.Immutable
public interface LatLonRegularGrid {
    @Value.Default
    default int getNumLatIndices() {
        return 180;
    }

    @Value.Default
    default int getNumLonIndices() {
        return 360;
    }

    @Value.Derived
    default GridDimension<GeoCoordinate> getLatGridDimension() {
        return ImmutableGridDimensionSingle.<GeoCoordinate>builder()
                .name("latitude")
                .uniformInterval(ImmutableUniformSampledInterval.builder()
                        .start(-90D)
                        .end(90D)
                        .numberSteps(getNumLatIndices())
                        .build())
                .valueFunction(c -> c.getLatitude().getDegrees())
                .build();
    }

    /**
     * Longitude is read through ensureSignedLongitude before lookup, so the value is compared
     * against the -180 to 180 interval defined here.
     */
    @Value.Derived
    default GridDimension<GeoCoordinate> getLonGridDimension() {
        return ImmutableGridDimensionSingle.<GeoCoordinate>builder()
                .name("longitude")
                .uniformInterval(ImmutableUniformSampledInterval.builder()
                        .start(-180D)
                        .end(180D)
                        .numberSteps(getNumLonIndices())
                        .build())
                .valueFunction(c -> c.ensureSignedLongitude().getLongitude().getDegrees())
                .build();
    }

    /**
     * Latitude is added before longitude, so coordinate 0 of a voxel center is latitude and
     * coordinate 1 is longitude, which getGridCenter(VoxelIndex) relies on.
     */
    @Value.Derived
    default GridDimensionList<GeoCoordinate> getGridDimensionList() {
        return ImmutableGridDimensionList.<GeoCoordinate>builder()
                .addList(getLatGridDimension())
                .addList(getLonGridDimension())
                .build();
    }

    /**
     * Only the first voxel index returned for the location is used.
     */
    default GeoCoordinate getGridCenter(final GeoCoordinate location) {
        return getGridCenter(getGridDimensionList().getVoxelIndices(location).get(0));
    }

    /**
     * Converts the flat row-major index into a per-dimension voxel index before finding the
     * center.
     */
    default GeoCoordinate getGridCenter(final long index) {
        return getGridCenter(getGridDimensionList()
                .getUniformSampledGrid()
                .getRowMajorIndexCalculator()
                .getIndexFromRowMajorIndex(index));
    }

    default GeoCoordinate getGridCenter(final VoxelIndex index) {
        final double[] coordinates = getGridDimensionList()
                .getUniformSampledGrid()
                .getVoxel(index)
                .getCenter()
                .getCoordinateArray();
        // The center coordinates are doubles narrowed to float here, so the returned angles carry
        // only float precision.
        return ImmutableGeoCoordinate.builder()
                .latitude(Angle.ofDegrees((float) coordinates[0]))
                .longitude(Angle.ofDegrees((float) coordinates[1]))
                .build();
    }

    default VoxelIndex getIndex(final GeoCoordinate location) {
        return getGridDimensionList().getVoxelIndices(location).get(0);
    }
}

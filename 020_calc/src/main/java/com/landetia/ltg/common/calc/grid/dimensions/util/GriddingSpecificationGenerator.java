package com.landetia.ltg.common.calc.grid.dimensions.util;

import com.landetia.ds.ltg.util.FieldNameEnum;
import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.dimensions.GriddingSpecification;
import com.landetia.ltg.common.calc.grid.dimensions.ImmutableGridDimensionList;
import com.landetia.ltg.common.calc.grid.dimensions.ImmutableGridDimensionSingle;
import com.landetia.ltg.common.calc.grid.dimensions.ImmutableGriddingSpecification;
import com.landetia.ltg.common.calc.grid.dimensions.ImmutableVoxelInfo;
import com.landetia.ltg.common.calc.util.Tuple;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;
import com.landetia.ltg.common.dto.units.LocationRecord;
import com.landetia.ltg.common.dto.units.LocationRecordToDoubleEnum;
import com.landetia.ltg.common.dto.units.SourceSignalRecord;
import com.landetia.ltg.common.dto.units.SourceSignalRecordToDoubleEnum;
import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.ltg.common.dto.units.TimeRecordToDoubleEnum;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates a {@link GriddingSpecification} based on an operation/job configuration 
 * specifying how a incoming lists of feature records are to binned/aggregated
 *
 * @param <T> record type to be gridded
 */
@Value.Immutable
public interface GriddingSpecificationGenerator<T extends LocationRecord & TimeRecord & SourceSignalRecord> {

    Logger log = LoggerFactory.getLogger(GriddingSpecificationGenerator.class);

    /**
     * 
     * @return Mapping from dimension axis id to grid interval of standard dimension 
     *           
     */
    Map<FieldNameEnum, UniformSampledInterval> getDimensionMap();

    boolean isGeoCaptureEnabled();

    /**
     * Required by the builder even when geo-capture is disabled, though only read when it is
     * enabled.
     */
    Distance getGeoCaptureRadius();

    /**
     * 
     * @return {@link GriddingSpecification}
     * @throws IllegalArgumentException if {@code isGeoCaptureEnabled == true}
     *  and one of Latitude or Longitude is not present in {@code dimensionMap}
     */
    @Value.Derived
    default GriddingSpecification<T> getGriddingSpecification() {

        // Dimensions are appended in call order, and that order fixes the voxel coordinate
        // indices: the first dimension added is tuple[0], the next tuple[1], and so on.
        final ImmutableGridDimensionList.Builder<T> gdlBuilder = ImmutableGridDimensionList.builder();

        // Adds a dimension only when its field is configured, so an absent field leaves no gap and
        // each later dimension moves down one index.
        BiConsumer<FieldNameEnum, ToDoubleFunction<T>> insertSingleDimensionFieldIfPresent = (field, function) -> {

            if (getDimensionMap().containsKey(field)) {

                gdlBuilder.addList(ImmutableGridDimensionSingle.<T>builder().name(field.getLabel())
                                .uniformInterval(getDimensionMap().get(field)).valueFunction(function).build());
            }
        };

        // Without geo-capture every record is accepted; geo-capture replaces this with the
        // radius-based predicate.
        BiPredicate<Voxel, T> acceptPredicate = (lv, rec) -> true;
        // Stays null when no location can be derived and becomes Optional.empty() in the voxel
        // info.
        Function<Voxel, GeoCoordinate> locationFromVoxelFunction = null;

        if (isGeoCaptureEnabled()) {

            log.info("Populating geo-capture location fields");

            // latitude/longitude fields are required for geo-capture

            if (!getDimensionMap().containsKey(FieldNameEnum.LATITUDE)
                            || !getDimensionMap().containsKey(FieldNameEnum.LONGITUDE)) {

                final String msg = "Must supply both latitude and longitude fields with ge-capture enabled";
                log.warn(msg);
                // Thrown while the instance is being constructed, so build() or any with* call
                // that yields this configuration fails.
                throw new IllegalArgumentException(msg);
            }

            // Indices 0 and 1 declared here must match the order of the two addList calls below,
            // latitude first.
            LocationCaptureGridDimensions<T> locationGDCapture = ImmutableLocationCaptureGridDimensions.<T>builder()
                            .latitudeIndexAndUniformInterval(Tuple.of(0,
                                            getDimensionMap().get(FieldNameEnum.LATITUDE)))
                            .longitudeIndexAndUniformInterval(Tuple.of(1,
                                            getDimensionMap().get(FieldNameEnum.LONGITUDE)))
                            .radius(getGeoCaptureRadius()).build();

            // add the lat and longitude grid dimensions to the list before adding other dimensions

            gdlBuilder.addList(locationGDCapture.getLatitudeGridDimension());
            gdlBuilder.addList(locationGDCapture.getLongitudeGridDimension());

            acceptPredicate = locationGDCapture.getAcceptPredicate(getGeoCaptureRadius());
            locationFromVoxelFunction = locationGDCapture.getLocationFromVoxelFunction();

        } else {

            // no geo-capture enabled so simply add grid dimension if field present (in that order)

            insertSingleDimensionFieldIfPresent.accept(FieldNameEnum.LATITUDE,
                            LocationRecordToDoubleEnum.LATITUDE_DEG::applyAsDouble);

            // If only longitude is configured it lands at index 0, which is why the location
            // function below needs both fields.
            insertSingleDimensionFieldIfPresent.accept(FieldNameEnum.LONGITUDE,
                            LocationRecordToDoubleEnum.LONGITUDE_DEG::applyAsDouble);

            //in one-to-one mode check if both are configured so that we can 
            //assume the 0,1 voxel indices correspond to (lat,lon)
            if (getDimensionMap().containsKey(FieldNameEnum.LATITUDE)
                            && getDimensionMap().containsKey(FieldNameEnum.LONGITUDE)) {

                // The function below narrows the center coordinates to float, keeping about seven
                // significant digits; 12.3456789 degrees becomes roughly 12.345679.
                log.info("Adding location function to voxel info with one-to-one grid");

                // in one-to-one mode must assume grid tuple[0] is latitude and tuple[1] is longitude if both present
                // no assumptions necessary for geo-capture since grid tuple indices defined by construction

                locationFromVoxelFunction = lv -> ImmutableGeoCoordinate.builder()
                                .latitude(Angle.ofDegrees((float) lv.getCenter().getCoordinateArray()[0]))
                                .longitude(Angle.ofDegrees((float) lv.getCenter().getCoordinateArray()[1])).build();
            }
        }

        // time dimensions must occur after lat/lon dimensions assuming tuple[0] is latitude and tuple[1] is longitude

        insertSingleDimensionFieldIfPresent.accept(FieldNameEnum.EPOCH_SECONDS,
                        TimeRecordToDoubleEnum.EPOCH_SECONDS::applyAsDouble);

        // Within the time group the order is epoch seconds, year, hour of day, month; reordering
        // these calls changes each one's voxel index.
        insertSingleDimensionFieldIfPresent.accept(FieldNameEnum.YEAR, TimeRecordToDoubleEnum.YEAR::applyAsDouble);

        insertSingleDimensionFieldIfPresent.accept(FieldNameEnum.HOUR_OF_DAY,
                        TimeRecordToDoubleEnum.HOUR_OF_DAY::applyAsDouble);

        insertSingleDimensionFieldIfPresent.accept(FieldNameEnum.MONTH_OF_YEAR,
                        TimeRecordToDoubleEnum.MONTH_OF_YEAR::applyAsDouble);

        // signal features

        insertSingleDimensionFieldIfPresent.accept(FieldNameEnum.SIGNED_LOG_IP,
                        SourceSignalRecordToDoubleEnum.SIGNED_LOG_IP::applyAsDouble);

        insertSingleDimensionFieldIfPresent.accept(FieldNameEnum.UNSIGNED_LOG_IP,
                        SourceSignalRecordToDoubleEnum.UNSIGNED_LOG_IP::applyAsDouble);

        // build GriddingSpecification

        return ImmutableGriddingSpecification.<T>builder().gridDimensionList(gdlBuilder.build())
                        .acceptPredicate(acceptPredicate).voxelInfo(
                                        ImmutableVoxelInfo.builder()
                                                        .locationFunction(Optional.ofNullable(locationFromVoxelFunction))
                                                        .build())
                        .build();
    }
}

/*
 * Describes a latitude/longitude grid in which each location record reaches every cell within a
 * fixed radius of it. For each record, four bound functions project its location by the radius at
 * four angles to find its latitude and longitude span. These spans, together with the intervals
 * held as the second members of the two tuples, make up the two grid dimensions. The first tuple
 * members give where latitude and longitude sit in a voxel's centre coordinates. They turn a voxel
 * back into a coordinate, which the accept predicate tests against a distance range.
 */
package com.landetia.ltg.common.calc.grid.dimensions.util;

import com.landetia.ds.ltg.util.FieldNameEnum;
import com.landetia.ltg.common.calc.geo.DistanceCalc;
import com.landetia.ltg.common.calc.geo.GeoCalc;
import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimension;
import com.landetia.ltg.common.calc.grid.dimensions.ImmutableGridDimensionMultiple;
import com.landetia.ltg.common.calc.util.Tuple;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;
import com.landetia.ltg.common.dto.units.LocationRecord;

import java.util.function.BiPredicate;
import java.util.function.Function;

import org.immutables.value.Value;

@Value.Immutable
public interface LocationCaptureGridDimensions<T extends LocationRecord> {

    /**
     * First member is the position of latitude in a voxel centre's coordinate array; second is the
     * uniform interval that samples latitude.
     */
    Tuple<Integer, UniformSampledInterval> getLatitudeIndexAndUniformInterval();

    Tuple<Integer, UniformSampledInterval> getLongitudeIndexAndUniformInterval();

    /**
     * Distance each record's location is projected to find its span in both dimensions.
     */
    Distance getRadius();

    @Value.Derived
    default Function<T, Double> getLowerLatitudeBoundFunction() {
        // Projects the record's location by the radius at 180 degrees and takes the latitude
        // reached as the lower edge of its span.
        return g -> (double)GeoCalc.of(g.getLocation())
                .getProjectedPoint(Angle.ofDegrees(180f), getRadius())
                .getLocation()
                .getLatitude()
                .getDegrees();
    }

    @Value.Derived
    default Function<T, Double> getUpperLatitudeBoundFunction() {
        // Same projection at 0 degrees, taking the latitude reached as the upper edge.
        return g -> (double)GeoCalc.of(g.getLocation())
                .getProjectedPoint(Angle.ofDegrees(0f), getRadius())
                .getLocation()
                .getLatitude()
                .getDegrees();
    }

    @Value.Derived
    default Function<T, Double> getLowerLongitudeBoundFunction() {
        return g -> {
            double lon = GeoCalc.of(g.getLocation())
                    .getProjectedPoint(Angle.ofDegrees(-90f), getRadius())
                    .getLocation()
                    .getLongitude()
                    .getDegrees();
            // If the projection wrapped past the antimeridian, its longitude lands above the
            // record's own. The lower edge is then clamped to -180 instead of giving an inverted
            // span.
            return lon > g.getLocation().getLongitude().getDegrees() ? -180.0 : lon;
        };
    }

    @Value.Derived
    default Function<T, Double> getUpperLongitudeBoundFunction() {
        return g -> {
            double lon = GeoCalc.of(g.getLocation())
                    .getProjectedPoint(Angle.ofDegrees(90f), getRadius())
                    .getLocation()
                    .getLongitude()
                    .getDegrees();
            // Mirror of the lower bound. For example, a record at longitude 179 whose projection
            // lands at -179.5 gets an upper edge of 180.0.
            return lon < g.getLocation().getLongitude().getDegrees() ? 180.0 : lon;
        };
    }

    @Value.Derived
    default GridDimension<T> getLatitudeGridDimension() {
        return ImmutableGridDimensionMultiple.<T> builder()
                .name(FieldNameEnum.LATITUDE.getLabel())
                .uniformInterval(getLatitudeIndexAndUniformInterval().getB())
                .lowerValueFunction(getLowerLatitudeBoundFunction())
                .upperValueFunction(getUpperLatitudeBoundFunction())
                .build();
    }

    @Value.Derived
    default GridDimension<T> getLongitudeGridDimension() {
        return ImmutableGridDimensionMultiple.<T> builder()
                .name(FieldNameEnum.LONGITUDE.getLabel())
                .uniformInterval(getLongitudeIndexAndUniformInterval().getB())
                .lowerValueFunction(getLowerLongitudeBoundFunction())
                .upperValueFunction(getUpperLongitudeBoundFunction())
                .build();
    }
    
    @Value.Derived
    default Function<Voxel, GeoCoordinate> getLocationFromVoxelFunction() {
    	// Both indices are read once, when the function is built, and captured by the lambda.
    	final int latIndex = getLatitudeIndexAndUniformInterval().getA();
    	final int lonIndex = getLongitudeIndexAndUniformInterval().getA();
    	return v -> {
    		double[] center = v.getCenter().getCoordinateArray();
    		// Only the two indexed centre coordinates are used, and each is narrowed to float
    		// before becoming an Angle.
    		return ImmutableGeoCoordinate.builder()
    				.latitude(Angle.ofDegrees((float)center[latIndex]))
    				.longitude(Angle.ofDegrees((float)center[lonIndex]))
    				.build();
    	};
    }
    
    
    
    @Value.Derived
    default BiPredicate<Voxel, T> getAcceptPredicate(Distance range) {
    	return (v, fl) -> {
    		// The voxel centre is recomputed on every test, so the predicate holds no state
    		// between calls.
    		GeoCoordinate center = getLocationFromVoxelFunction().apply(v);

    		Distance distanceToCenter = DistanceCalc.LAMBERT.apply(fl.getLocation(), center);
    		// The comparison is inclusive, so a centre lying exactly at the range is accepted.
    		return distanceToCenter.compareTo(range)<=0;
    	};
    }
    
    
}

package com.landetia.ltg.common.calc.geoenv.path;

import com.landetia.ltg.common.dto.units.Distance;

import java.util.function.Function;

/**
 * Used to create a new PathSegmentationScheme using one of the static factories and
 * passed to {@link PropagationGeoEnvPath#apply(PathSegmentationScheme)}
 * to direct the segmentation and limit the resulting number of points produced with respect
 * to path distance.
 */
public interface PathSegmentationScheme extends Function<Distance, Distance[]> {
    /**
     * Returns a single distance at half the path length. The start and end points are not
     * included.
     */
    static PathSegmentationScheme ofMidpoint() {
        return distance -> {
            final Distance[] out = new Distance[1];
            out[0] = distance.scale(0.5F);
            return out;
        };
    }

    /**
     * Returns numSegments + 1 distances from 0 to the full length. For example, 30 km with 3
     * segments gives 0, 10, 20 and 30 km.
     */
    static PathSegmentationScheme ofNumSegments(final int numSegments) {
        return distance -> {
            final double distKmTot = distance.getKilometers();
            final double deltaKm = distKmTot / numSegments;
            final Distance[] out = new Distance[numSegments + 1];
            for (int i = 0; i < numSegments + 1; i++) {
                out[i] = Distance.ofKilometers((float) deltaKm * i);
            }
            return out;
        };
    }

    static PathSegmentationScheme ofSegmentDistance(final Distance segmentDistance) {
        return distance -> {
            // The segment count is rounded up, so no segment is longer than segmentDistance. For
            // example, 25 km in 10 km steps gives 3 segments of about 8.33 km.
            final int numSegments = Math.max(1, (int) ( Math.ceil(distance.getKilometers() / segmentDistance.getKilometers()) + 0.5 ));
            return ofNumSegments(numSegments).apply(distance);
        };
     }
}

/*
 * Maps a small east/north offset in km to a coordinate near a fixed centre by dividing it by the
 * WGS84 radii of curvature at the centre's latitude. The derived values depend only on the centre,
 * so Immutables computes them once per instance and every apply call reuses them.
 */
package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;

import org.immutables.value.Value;

/**
 * Small perturbations (east, north in km) around a centre, mapped to coordinates with the local
 * radii of curvature of the WGS84 ellipsoid: fast, and accurate away from the poles.
 */
@Value.Immutable
public interface PerturbationCalcLocal extends PerturbationCalc {

    static PerturbationCalcLocal of(final GeoCoordinate center) {
        return ImmutablePerturbationCalcLocal.builder().center(center).build();
    }

    @Value.Derived
    default double getCosLat() {
        return Math.cos(getCenter().getLatitude().getRadians());
    }

    /**
     * 1 / sqrt(1 - e^2 sin^2(lat)).
     */
    @Value.Derived
    default double getNormalizedRadiusCurvaturePrimeVertical() {
        final double sinLat = Math.sin(getCenter().getLatitude().getRadians());
        return 1 / Math.sqrt(1 - GeodeticDatum.WGS84.getEccentricitySquared() * sinLat * sinLat);
    }

    @Value.Derived
    default double getRadiusCurvaturePrimeVerticalKm() {
        return GeodeticDatum.WGS84.getSemiMajorAxis().getKilometers() * getNormalizedRadiusCurvaturePrimeVertical();
    }

    @Value.Derived
    default double getRadiusCurvaturePrimeMeridianKm() {
        // Meridian radius M = a (1 - e^2) n^3, with n the normalised value above; at the equator n
        // = 1, so M = a (1 - e^2).
        final double n = getNormalizedRadiusCurvaturePrimeVertical();
        return GeodeticDatum.WGS84.getSemiMajorAxis().getKilometers()
                * (1 - GeodeticDatum.WGS84.getEccentricitySquared()) * n * n * n;
    }

    @Override
    default GeoCoordinate apply(final Point2D perturbationKm) {
        // North km over M gives the latitude change in radians; east km is divided by N cos(lat),
        // the radius of the parallel, so the same east offset gives a larger dLon as the latitude
        // rises.
        final double dLat = perturbationKm.getY() / getRadiusCurvaturePrimeMeridianKm();
        final double dLon = perturbationKm.getX() / (getRadiusCurvaturePrimeVerticalKm() * getCosLat());
        // The sums are narrowed to float radians, then passed through ensureSignedLongitude, since
        // adding dLon can take the longitude past 180 degrees.
        return ImmutableGeoCoordinate.builder()
                .latitude(Angle.ofRadians((float) (getCenter().getLatitude().getRadians() + dLat)))
                .longitude(Angle.ofRadians((float) (getCenter().getLongitude().getRadians() + dLon)))
                .build()
                .ensureSignedLongitude();
    }
}

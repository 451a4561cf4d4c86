/*
 * Computes from a time the sun's declination and Greenwich hour angle with low-precision solar
 * formulas, and from those its elevation at any location. ofTime does the per-time work once, so
 * one instance serves every location at that instant.
 */
package com.landetia.ltg.common.calc.geoenv.sunposition;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.function.Function;

import org.immutables.value.Value;

/**
 * The sun's apparent position at a time (declination and Greenwich hour angle, low-precision
 * solar coordinates, good to about 0.01 degree), giving its elevation at any location.
 */
@Value.Immutable
public interface SunPosition extends Function<GeoCoordinate, SunPositionAtLocation> {

    static SunPosition ofTime(final TimeNanos time) {
        // Days since the J2000.0 epoch, Julian date 2451545.0; each angle below is linear in this
        // count.
        final double n = time.getJulianDate() - 2451545.0;
        final double meanLongitude = Math.toRadians(280.460 + 0.9856474 * n);
        final double meanAnomaly = Math.toRadians(357.528 + 0.9856003 * n);
        // Adds the equation of centre to the mean longitude: with a mean anomaly of 90 degrees it
        // adds 1.915 degrees, since the second sine, at 180 degrees, is zero.
        final double eclipticLongitude = meanLongitude + Math.toRadians(1.915 * Math.sin(meanAnomaly)
                + 0.020 * Math.sin(2 * meanAnomaly));
        final double obliquity = Math.toRadians(23.439 - 0.0000004 * n);
        final double rightAscension = Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude),
                Math.cos(eclipticLongitude));
        final double declination = Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude));
        // Greenwich mean sidereal time in radians; the hour angle stored below is GMST minus right
        // ascension, reduced by IEEEremainder to [-pi, pi].
        final double gmst = Math.toRadians(280.46061837 + 360.98564736629 * n);
        return ImmutableSunPosition.builder()
                .time(time)
                .declination(Angle.ofRadians((float) declination))
                .greenwichHourAngle(Angle.ofRadians((float) Math.IEEEremainder(gmst - rightAscension, 2 * Math.PI)))
                .build();
    }

    TimeNanos getTime();

    Angle getDeclination();

    Angle getGreenwichHourAngle();

    @Override
    default SunPositionAtLocation apply(final GeoCoordinate location) {
        final double lat = location.getLatitude().getRadians();
        // The local hour angle is the Greenwich one plus the east longitude.
        final double hourAngle = getGreenwichHourAngle().getRadians() + location.getLongitude().getRadians();
        final double dec = getDeclination().getRadians();
        // At hour angle zero this is cos(lat - dec), so the elevation is 90 degrees where the
        // latitude equals the declination.
        final double sinElevation = Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(hourAngle);
        return ImmutableSunPositionAtLocation.builder()
                .elevation(Angle.ofRadians((float) Math.asin(sinElevation)))
                .build();
    }
}

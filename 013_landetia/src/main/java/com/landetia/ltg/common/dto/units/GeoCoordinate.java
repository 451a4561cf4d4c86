/*
 * Positions keep latitude and longitude as Angle values and altitude as an optional Distance. The
 * protobuf form holds the angles in degrees and the altitude in a FloatValue wrapper. ofProto
 * therefore reads altitude only when hasAltitude is set, and toProto writes it only when present.
 * ensureSignedLongitude relies on Angle.getModulo to bring longitudes into the signed range.
 */
package com.landetia.ltg.common.dto.units;

import com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass;
import com.google.protobuf.FloatValue;

import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

/**
 * A WGS84 position: latitude, longitude and, when known, altitude.
 */
@Value.Immutable
@Value.Modifiable
public interface GeoCoordinate {

    /**
     * Latitude in [-90, 90) and longitude in [-180, 180) degrees, no altitude.
     */
    static GeoCoordinate ofRandom(final Random r) {
        // nextFloat lies in [0, 1), which gives the half-open ranges; for example, 0.5 maps to
        // latitude 0 and longitude 0.
        return ImmutableGeoCoordinate.builder()
                .latitude(Angle.ofDegrees(r.nextFloat() * 180f - 90f))
                .longitude(Angle.ofDegrees(r.nextFloat() * 360f - 180f))
                .build();
    }

    static GeoCoordinate ofProto(final GeoCoordinateOuterClass.GeoCoordinate proto) {
        final ImmutableGeoCoordinate.Builder builder = ImmutableGeoCoordinate.builder()
                .latitude(Angle.ofDegrees(proto.getLatitude()))
                .longitude(Angle.ofDegrees(proto.getLongitude()));
        // An unset wrapper leaves the Optional empty, which keeps "no altitude" distinct from an
        // altitude of 0 m.
        if (proto.hasAltitude()) {
            builder.altitude(Distance.ofMeters(proto.getAltitude().getValue()));
        }
        return builder.build();
    }

    default GeoCoordinateOuterClass.GeoCoordinate toProto() {
        final GeoCoordinateOuterClass.GeoCoordinate.Builder builder = GeoCoordinateOuterClass.GeoCoordinate.newBuilder()
                .setLatitude(getLatitude().getDegrees())
                .setLongitude(getLongitude().getDegrees());
        getAltitude().ifPresent(v -> builder.setAltitude(FloatValue.of(v.getMeters())));
        return builder.build();
    }

    Angle getLatitude();

    Angle getLongitude();

    Optional<Distance> getAltitude();

    /**
     * The same position with its longitude in [-180, 180) degrees; returns this when it already
     * is.
     */
    default GeoCoordinate ensureSignedLongitude() {
        final float lon = getLongitude().getDegrees();
        // The check is done on the degree value, so only out-of-range longitudes cause a new
        // object to be built.
        if (lon >= -180f && lon < 180f) {
            return this;
        }
        // from(this) copies latitude and altitude; getModulo wraps by 360 degrees, so 190 becomes
        // -170.
        return ImmutableGeoCoordinate.builder().from(this)
                .longitude(getLongitude().getModulo(Angle.PI.getNegative(), Angle.PI))
                .build();
    }
}

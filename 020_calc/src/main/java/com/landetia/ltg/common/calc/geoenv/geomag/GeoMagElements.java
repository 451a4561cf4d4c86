package com.landetia.ltg.common.calc.geoenv.geomag;

import com.landetia.ltg.common.calc.geo.LocationAndDirection;
import com.landetia.ltg.common.dto.units.Angle;

import org.orekit.models.earth.GeoMagneticElements;

/**
 * The magnetic field at one location: inclination (dip below the horizontal) and declination
 * (magnetic north east of true north).
 */
public final class GeoMagElements {

    private final Angle inclination;

    private final Angle declination;

    private GeoMagElements(Angle inclination, Angle declination) {
        this.inclination = inclination;
        this.declination = declination;
    }

    /**
     * From the field model's elements, whose angles are in radians.
     */
    public static GeoMagElements of(final GeoMagneticElements elements) {
        return new GeoMagElements(Angle.ofRadians((float) elements.getInclination()),
                Angle.ofRadians((float) elements.getDeclination()));
    }

    public Angle getInclination() {
        return inclination;
    }

    public Angle getDeclination() {
        return declination;
    }

    /**
     * The waypoint's direction (clockwise from true north) measured from magnetic north, in
     * [0, 360) degrees.
     */
    public Angle getRelativeDirection(final LocationAndDirection waypoint) {
        return Angle.apply(waypoint.getDirection(), declination, (a, b) -> a - b).getModulo(Angle.ZERO, Angle.D360);
    }
}

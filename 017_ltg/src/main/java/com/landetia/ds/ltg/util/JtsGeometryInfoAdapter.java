/*
 * Wraps a possibly null JTS geometry behind GeometryInfoAdapter and delegates to GeometryUtils; a
 * null geometry reports "POLYGON EMPTY" without an SRID prefix and an area of 0.
 */
package com.landetia.ds.ltg.util;

import javax.annotation.Nullable;

import org.locationtech.jts.geom.Geometry;

public class JtsGeometryInfoAdapter implements GeometryInfoAdapter {

    @Nullable
    private final Geometry geometry;

    /**
     * The only way to build one, since the constructor is private.
     */
    public static GeometryInfoAdapter of(@Nullable Geometry geometry) {
        return new JtsGeometryInfoAdapter(geometry);
    }

    private JtsGeometryInfoAdapter(@Nullable Geometry geometry) {
        this.geometry = geometry;
    }

    @Override
    public String asWkt() {
        return (geometry != null) ? GeometryUtils.asWkt(geometry) : "POLYGON EMPTY";
    }

    @Override
    public Double areaSqKm() {
        return (geometry != null) ? GeometryUtils.areaSqKm(geometry) : 0d;
    }
}

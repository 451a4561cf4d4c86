/*
 * Turns an immutable vertex array into a JTS polygon and a point-in-area locator over it. Both are
 * marked Lazy, so the ring is built once on first use and the locator reuses that same polygon.
 */
package com.landetia.ltg.common.calc.geometry;

import com.landetia.ds.ltg.util.GeometryUtils;
import com.landetia.ltg.common.calc.geometry.point.Point2D;

import org.immutables.value.Value;
import org.locationtech.jts.algorithm.locate.SimplePointInAreaLocator;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;

@Value.Immutable
public interface ClosedPolygon
{

    Point2D[] getVertices();

    @Value.Lazy
    default Polygon getJtsPolygon()
    {
        Point2D[] vertices = getVertices();
        int len = vertices.length;
        // one extra coordinate repeats the first vertex to close the ring
        Coordinate[] coordinates = new Coordinate[len + 1];
        // i % len maps the final index back to vertex 0. For example, three vertices A, B, C give
        // the coordinates A, B, C, A. An empty array makes i % len throw ArithmeticException.
        for (int i = 0; i < len + 1; i++)
        {
            coordinates[i] = new Coordinate(
                vertices[i % len].getX(),
                vertices[i % len].getY());
        }

        return GeometryUtils.polygon(coordinates);
    }

    @Value.Lazy
    default SimplePointInAreaLocator getPointInPolygonLocator()
    {
        return new SimplePointInAreaLocator(getJtsPolygon());
    }

}

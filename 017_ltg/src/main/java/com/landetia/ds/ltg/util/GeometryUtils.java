/*
 * Builds and measures WGS84 polygons, chiefly ellipses and circles around a lon/lat point. ellipse
 * projects the centre into a local metric projection decoded from an "AUTO2:id,lon,lat" code,
 * draws the shape in metres with the shared shape factory, projects each vertex back, splits the
 * ring where it crosses ±180° and rounds it; the circle methods and their WKT/GeoJSON wrappers all
 * feed into it. areaSqKm reprojects a geometry to an equal-area projection, or to the centroid's
 * UTM zone if that failed to load, before measuring. The shared shape factory and the projection
 * cache are mutable static state, which the full ellipse method guards by being synchronized.
 */
package com.landetia.ds.ltg.util;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.util.GeometricShapeFactory;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.ProjCoordinate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeometryUtils {

    private static final Logger LOG = LoggerFactory.getLogger(GeometryUtils.class);

    /**
     * Number of points to generate for full ellipse. Watch out for performances!
     */
    public static final Integer ELLIPSE_NB_POINTS = 12;
    
    static final String FAST_PROJ = "42001";     // WGS84 UTM zone based projection
    static final String ACCURATE_PROJ = "97003";  // WGS84 Azimuthal Equidistant

    /**
     * Shared factory that tags every geometry it builds with SRID 4326 and a single-precision
     * floating model; the "SRID=4326" prefix in asWkt matches it.
     */
    static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory(new PrecisionModel(PrecisionModel.FLOATING_SINGLE), 4326);

    /**
     * Mutable builder: centre, size, rotation and point count are reset on each ellipse call, so
     * it must only be used inside the synchronized ellipse.
     */
    static final GeometricShapeFactory SHAPE_FACTORY = new GeometricShapeFactory(GEOMETRY_FACTORY);

    /**
     * Counts ellipse calls that succeeded since the last cache clear; see the reset near the end
     * of ellipse.
     */
    static final AtomicInteger CRS_COUNTER = new AtomicInteger(0);

    static final String AUTO_2_PROJ = "AUTO2:";

    static final CRSFactory CRS_FACTORY = new CRSFactory();

    static final CoordinateTransformFactory CT_FACTORY = new CoordinateTransformFactory();

    /**
     * Geographic source and target of every transform here, with x as longitude and y as latitude
     * in degrees.
     */
    static final CoordinateReferenceSystem WGS84 = CRS_FACTORY.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs");

    /**
     * Decoded local projections by code, cleared every 500 ellipse calls.
     */
    static final Map<String, CoordinateReferenceSystem> CRS_CACHE = new ConcurrentHashMap<>();
    
    /**
     * Null when the static block could not parse the projection; areaSqKm then falls back to a UTM
     * zone.
     */
    @Nullable
    static final CoordinateReferenceSystem worldEqArea;

    private GeometryUtils() {

    }

    static {
        // A parse failure is only logged, so class loading still succeeds, and the finally block
        // assigns the final field exactly once on both paths.
        // World_Behrmann (ESRI 54017): cylindrical equal area with true scale at 30 degrees.
        String params = "+proj=cea +lat_ts=30 +lon_0=0 +x_0=0 +y_0=0 +datum=WGS84 +units=m +no_defs";

        CoordinateReferenceSystem crs = null;
        try {
            crs = CRS_FACTORY.createFromParameters("World_Behrmann", params);
        } catch (Proj4jException e) {
            LOG.error("Unable to create projection from WKT: {}", e.getMessage(), e);
        } finally {
            worldEqArea = crs;
        }
    }

    /**
     * Get WKT with EWKT SRID info
     * 
     * @param geom
     *            {@link Geometry} to convert
     * @return Geometry as EWKT String
     */
    public static String asWkt(Geometry geom) {
        // A null geometry gives null, not an empty string; a point gives text such as "SRID=4326;
        // POINT (1 2)".
        return (geom != null) ? "SRID=4326; " + geom.toText() : null;
    }

    /**
     * Create circle represented by a {@link MultiPolygon}
     * 
     * @param lonDeg
     *            Center longitude
     * @param latDeg
     *            Center latitude
     * @param radiusMeters
     *            Circle radius in meters
     * @param nbPoints
     *            Number of vertices of the circle
     * @return Circle centered on the supplied coordinates
     */
    public static MultiPolygon circle(final double lonDeg, final double latDeg, final double radiusMeters,
            final int nbPoints) {
        // Equal semi-axes and a zero angle make a circle; it always uses the azimuthal equidistant
        // projection, whereas the five-argument ellipse defaults to UTM.
        return ellipse(lonDeg, latDeg, radiusMeters, radiusMeters, 0d, ACCURATE_PROJ, nbPoints);
    }

    
    /**
     * Create circle as EWKT string
     * 
     * @param lon Center longitude
     * @param lat Center latitude
     * @param radiusMeters Circle radius in meters
     * @param nbPoints Number of vertices of the circle
     * @return Circle WKT centered on the supplied coordinates
     */
    public static String circleAsWkt(final double lon, final double lat, final double radiusMeters,
            final int nbPoints) {
        return asWkt(circle(lon, lat, radiusMeters, nbPoints));
    }

    /**
     * Create circle geometry as GeoJSON
     * 
     * @param lon Center longitude
     * @param lat Center latitude
     * @param radiusMeters Circle radius in meters
     * @param nbPoints Number of vertices of the circle
     * @return Circle GeoJSON centered on the supplied coordinates
     */
    public static String circleAsGeojson(final double lon, final double lat, final double radiusMeters,
            final int nbPoints) {
        // GeoJSON output comes from the JTS module registered in JsonUtils; a null circle is
        // written as the text null.
        return JsonUtils.toJson(circle(lon, lat, radiusMeters, nbPoints));
    }

    public static MultiPolygon ellipse(final double longitudeDeg, final double latitudeDeg, final double semiMajorEllMeters,
            final double semiMinorEllMeters, final double ellAngleRad) {
        // Defaults to the UTM-based projection and ELLIPSE_NB_POINTS vertices.
        return ellipse(longitudeDeg, latitudeDeg, semiMajorEllMeters, semiMinorEllMeters, ellAngleRad, FAST_PROJ, ELLIPSE_NB_POINTS);
    }

    /**
     * Returns null when either semi-axis is zero or negative, or when decoding or reprojection
     * throws. The angle is in radians and enters the rotation as π/2 − angle, so 0 puts the major
     * axis north-south and larger angles turn it clockwise like a compass bearing.
     */
    public static synchronized MultiPolygon ellipse(final double longitudeDeg, final double latitudeDeg,
            final double semiMajorEllMeters, final double semiMinorEllMeters, final double ellAngleRad,
            final String projection, final int nbPoints) {
        if (semiMajorEllMeters <= 0 || semiMinorEllMeters <= 0) {
            return null;
        }
        try {
            // Doubles as the cache key, e.g. lon 2.35, lat 48.85 with FAST_PROJ gives
            // "AUTO2:42001,2.35,48.85".
            String code = AUTO_2_PROJ + projection + "," + longitudeDeg + "," + latitudeDeg;

            Point wgs84Centroid = GEOMETRY_FACTORY.createPoint(new Coordinate(longitudeDeg, latitudeDeg));

            CoordinateReferenceSystem localCrs = decode(code);

            // Beyond 70° north or south the UTM zone is replaced by the azimuthal equidistant
            // projection centred on the point, e.g. lat 72 with FAST_PROJ is drawn in 97003.
            boolean utmLimit = Math.abs(latitudeDeg) >= 70;

            if (!projection.equals(GeometryUtils.ACCURATE_PROJ) && utmLimit) {
                LOG.debug("Coordinate outside of UTM projection range. Using Azimuthal Equidistant " + ACCURATE_PROJ);
                code = AUTO_2_PROJ + ACCURATE_PROJ + "," + longitudeDeg + "," + latitudeDeg;
                localCrs = decode(code);
            }

            CoordinateTransform localTransform = CT_FACTORY.createTransform(WGS84, localCrs);
            // The centre must be in metres, the same units as the width and height given to the
            // shape factory.
            Geometry localCentroid = transform(wgs84Centroid, localTransform);

            SHAPE_FACTORY.setCentre(localCentroid.getCentroid().getCoordinate());
            // Both sizes are full diameters, so the semi-axes are doubled: 1000 m and 500 m give a
            // 2000 by 1000 m box, with the major axis along local x before rotation.
            SHAPE_FACTORY.setHeight(2 * semiMinorEllMeters);
            SHAPE_FACTORY.setWidth(2 * semiMajorEllMeters);
            SHAPE_FACTORY.setRotation(Math.PI / 2 - ellAngleRad);

            SHAPE_FACTORY.setNumPoints(nbPoints);
            Polygon localEllipse = SHAPE_FACTORY.createEllipse();

            CoordinateTransform wgs84Transform = CT_FACTORY.createTransform(localCrs, WGS84);
            // The cast holds because transform returns a copy of the ellipse polygon with only its
            // coordinates changed.
            Polygon wgs84Ellipse = (Polygon) transform(localEllipse, wgs84Transform);

            // The split runs before rounding, so the interpolated vertices on ±180 are rounded
            // along with every other part.
            MultiPolygon mp = processAntiMeridian(wgs84Ellipse);
            mp.apply(RoundCoordinateSequenceFilter.INSTANCE_5D);
            
            // Periodically reset the CRS cache
            if (CRS_COUNTER.incrementAndGet() > 500) {
                CRS_COUNTER.set(0);
                CRS_CACHE.clear();
            }
            return mp;
        } catch (Proj4jException | IllegalArgumentException e) {
            LOG.error("Unable to create ellipse: x:{} y:{} sM:{} sm:{} a:{} {}", longitudeDeg, latitudeDeg, semiMajorEllMeters,
                    semiMinorEllMeters, ellAngleRad, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Rebuilds each part from its wrapped exterior ring; interior rings are not carried over.
     */
    static MultiPolygon processOutOfBounds(MultiPolygon mp) {
        List<Polygon> polys = new LinkedList<>();
        for (int i = 0; i < mp.getNumGeometries(); i++) {
            polys.add(processOutOfBounds((Polygon) mp.getGeometryN(i)));
        }
        return GEOMETRY_FACTORY.createMultiPolygon(polys.toArray(new Polygon[0]));
    }

    static Polygon processOutOfBounds(Polygon p) {
        List<Coordinate> currentList = new ArrayList<>();
        for (Coordinate c : p.getExteriorRing().getCoordinates()) {
            currentList.add(processOutOfBounds(c));
        }
        return buildPolygon(currentList);
    }

    /**
     * Shifts x by a single 360° turn: 190 becomes -170 and -185 becomes 175; y is kept.
     */
    private static Coordinate processOutOfBounds(Coordinate c) {
        double x = c.getX();
        if (x > 180) {
            x -= 360;
        }
        if (x < -180) {
            x += 360;
        }
        return new Coordinate(x, c.getY());
    }

    /**
     * Walks the exterior ring and, at each edge that jumps across ±180, closes the current list
     * with an interpolated vertex on the meridian and starts the other list at the mirrored
     * longitude. The two lists alternate at each crossing, so a ring crossing twice ends up split
     * into one part on each side.
     */
    public static MultiPolygon processAntiMeridian(final Polygon p) {
        List<Coordinate> coords1 = new LinkedList<>();
        List<Coordinate> coords2 = new LinkedList<>();
    
        Double prevX = null;
        Double prevY = null;
    
        List<List<Coordinate>> cLists = Arrays.asList(coords1, coords2);
    
        List<Coordinate> curCoords = coords1;
        int curId = 0;
    
        for (Coordinate c : p.getExteriorRing().getCoordinates()) {
            if (prevX != null && isCrossingAntiMeridian(prevX, c.getX())) {
                // The previous point's side picks the meridian: coming from 179 the edge ends at
                // 180 and resumes at -180.
                double newX = prevX > 0 ? 180 : -180;
                double newY = antiMeridianSlopeX(newX, prevX, prevY, c.getX(), c.getY());
                curCoords.add(new Coordinate(newX, newY));
    
                // Toggles between 0 and 1, so a second crossing returns to the first list and
                // rejoins the original side.
                curId = (curId + 1) % 2;
                curCoords = cLists.get(curId);
    
                curCoords.add(new Coordinate(-newX, newY));
                curCoords.add(c);            
            } else {
                curCoords.add(c);
            }
            prevX = c.getX();
            prevY = c.getY();
        }
        // Only coords2 can be empty here, because the first vertex always lands in coords1, so
        // this means no crossing was found and the input polygon is returned as a single part.
        if (coords1.isEmpty() || coords2.isEmpty()) {
            return GEOMETRY_FACTORY.createMultiPolygon(new Polygon[]{p});
        }

        // ensureClosed returns an empty list for a degenerate side, in which case only the other
        // side is built below.
        coords1 = ensureClosed(coords1);
        coords2 = ensureClosed(coords2);

        if (coords2.isEmpty()) {
            return GEOMETRY_FACTORY.createMultiPolygon(new Polygon[]{buildPolygon(coords1)});
        } else if (coords1.isEmpty()) {
            return GEOMETRY_FACTORY.createMultiPolygon(new Polygon[]{buildPolygon(coords2)});
        }
        return GEOMETRY_FACTORY.createMultiPolygon(new Polygon[]{buildPolygon(coords1), buildPolygon(coords2)});
    }

    private static Polygon buildPolygon(List<Coordinate> coords) {
        CoordinateSequence seq = new CoordinateArraySequence(coords.toArray(new Coordinate[0]));
        LinearRing lr = GEOMETRY_FACTORY.createLinearRing(seq);
        return GEOMETRY_FACTORY.createPolygon(lr);
    }

    /**
     * A sign change alone also happens near 0 (-1 to 1); it only counts as a crossing when the
     * jump exceeds 180, e.g. 179 to -179 is 358.
     */
    static boolean isCrossingAntiMeridian(final double x1, final double x2) {
        return (!Utils.sameSign(x1, x2)) && (Math.abs(x1 - x2) > 180);
    }

    /**
     * Unwraps x2 by one turn towards x1 and intersects the straight edge with longitude x.
     * Example: x1=170, y1=10, x2=-170, y2=20 gives xFact=360, a=(10-20)/(340-360)=0.5,
     * b=10-85=-75, so y=15 at x=180.
     */
    static double antiMeridianSlopeX(final double x, final double x1, final double y1, final double x2,
            final double y2) {
        double xFact = (x2 > 0) ? -360 : 360;
        // When the unwrapped x2 equals x1 the edge is vertical and the slope would divide by
        // nearly zero, so the midpoint latitude is used.
        if (Math.abs(x1 - x2 - xFact) < 0.00001) {
            return (y1 + y2) / 2;
        }
        double a = (y1 - y2) / (x1 - x2 - xFact);
        double b = y1 - a * x1;
        return a * x + b;
    }

    /**
     * Returns an empty list for two points or fewer, or for three whose first two coincide;
     * otherwise an open ring gets a copy of its first point in a new list, and a closed one comes
     * back as the same instance.
     */
    public static List<Coordinate> ensureClosed(final List<Coordinate> coordinates) {
        // Ensure that we have at least 3 distinct coordinates
        if (coordinates.size() <= 2
                || coordinates.size() == 3 && coordinates.get(0).equals2D(coordinates.get(1)))
            return Collections.emptyList();

        Coordinate first = coordinates.get(0);
        Coordinate last = coordinates.get(coordinates.size() - 1);

        if (!last.equals2D(first)) {
            return Stream.concat(coordinates.stream(), Stream.of(first.copy())).collect(Collectors.toList());
        }
        return coordinates;
    }

    public static Polygon polygon(Coordinate... coordinates) {
        return GEOMETRY_FACTORY.createPolygon(coordinates);
    }

    /**
     * Flattens polygons and multipolygon parts into one MultiPolygon; other geometry types are
     * logged and skipped.
     */
    public static MultiPolygon multiPolygon(Geometry... geometries) {
        List<Polygon> polygons = new ArrayList<>();

        for (Geometry g : geometries) {
            if (g instanceof Polygon) {
                polygons.add((Polygon) g);
            } else if (g instanceof MultiPolygon) {
                MultiPolygon mp = (MultiPolygon) g;
                for (int i = 0; i < mp.getNumGeometries(); i++) {
                    Polygon p = (Polygon) mp.getGeometryN(i);
                    polygons.add(p);
                }
            } else {
                LOG.warn("Wrong geometry type {}", g.getGeometryType());
            }
        }

        return GEOMETRY_FACTORY.createMultiPolygon(polygons.toArray(new Polygon[0]));
    }

    /**
     * Create {@link LineString} from the supplied coordinates
     * 
     * @param coordinates
     *            Coordinates from which to create a line
     * @return {@link LineString} created from the supplied coordinates
     */
    public static LineString lineString(Coordinate... coordinates) {
        return GEOMETRY_FACTORY.createLineString(coordinates);
    }

    /**
     * Create point geometry from supplied coordinates
     * 
     * @param coord
     *            {@link Coordinate} to create point from
     * @return Point geometry
     */
    public static Point point(Coordinate coord) {
        return GEOMETRY_FACTORY.createPoint(coord);
    }

    public static Point point(double lon, double lat) {
        return point(new Coordinate(lon, lat));
    }

    public static Point pointRounded(double lon, double lat) {
        // Both ordinates are rounded to 4 decimals through Utils.roundValue before the point is
        // built.
        return point(Utils.roundValue(lon, 4), Utils.roundValue(lat, 4));
    }

    /**
     * Rounds x and y of vertex i in place; any further ordinates are left untouched.
     */
    public static void roundCoordinateSequence(CoordinateSequence seq, int i, int nbDecimals) {
        seq.setOrdinate(i, 0, Utils.roundValue(seq.getX(i), nbDecimals));
        seq.setOrdinate(i, 1, Utils.roundValue(seq.getY(i), nbDecimals));
    }

    /**
     * Solves the direct geodesic problem due east (azimuth 90) on the WGS84 ellipsoid, which takes
     * latitude first, and returns the longitude change, i.e. how many degrees of longitude the
     * distance spans at latitude y.
     */
    public static double meters2Degrees(double meters, double x, double y) {
        GeodesicData destination = Geodesic.WGS84.Direct(y, x, 90, meters);
        Point2D destinationGeographicPoint = new Point2D.Double(destination.lon2, destination.lat2);
        return Math.abs(destinationGeographicPoint.getX() - x);
    }

    public static double areaSqKm(Geometry geom) {
        Point centroid = geom.getCentroid();

        try {
            String code = AUTO_2_PROJ + FAST_PROJ + "," + centroid.getX() + "," + centroid.getY();

            // The equal-area projection wins whenever it loaded; the UTM code string is built
            // either way but only decoded as the fallback.
            CoordinateReferenceSystem utmCrs = (worldEqArea != null) ? worldEqArea : decode(code);

            CoordinateTransform utmTransform = CT_FACTORY.createTransform(WGS84, utmCrs);

            Geometry transformedGeom = transform(geom, utmTransform);

            // Square metres divided by 1e5, rounded, then divided by 10 give km² to one decimal:
            // 12,345,678 m² → round(123.45678) = 123 → 12.3 km².
            return Math.round(transformedGeom.getArea() / 100000) / 10d;
        } catch (Proj4jException e) {
            LOG.error("Unable to transform geometry: {}", e.getMessage(), e);

            return 0d;
        }
    }

    /**
     * Decodes an automatic projection code "AUTO2:id,lon,lat": 42001 is the UTM zone holding the
     * point, 97003 the azimuthal equidistant projection centred on it.
     */
    static CoordinateReferenceSystem decode(String code) {
        // Each distinct code is built once until ellipse clears the cache; if the lambda throws,
        // no entry is stored and the exception reaches the caller.
        return CRS_CACHE.computeIfAbsent(code, c -> {
            String[] parts = c.substring(AUTO_2_PROJ.length()).split(",");
            double lon = Double.parseDouble(parts[1]);
            double lat = Double.parseDouble(parts[2]);
            String params;
            if (FAST_PROJ.equals(parts[0])) {
                // Six-degree UTM bands: lon 2.35 gives floor(182.35/6)+1 = 31, while lon 180 would
                // give 61 and is capped to 60.
                int zone = Math.min((int) Math.floor((lon + 180) / 6) + 1, 60);
                // Negative latitudes select the southern-hemisphere variant via +south.
                params = "+proj=utm +zone=" + zone + (lat < 0 ? " +south" : "");
            } else if (ACCURATE_PROJ.equals(parts[0])) {
                params = "+proj=aeqd +lat_0=" + lat + " +lon_0=" + lon + " +x_0=0 +y_0=0";
            } else {
                throw new IllegalArgumentException("Unsupported projection code: " + c);
            }
            return CRS_FACTORY.createFromParameters(c, params + " +datum=WGS84 +units=m +no_defs");
        });
    }

    /**
     * Copy of the geometry with each coordinate transformed.
     */
    static Geometry transform(Geometry geom, CoordinateTransform transform) {
        // Works on a copy so the input keeps its coordinates; isDone returning false visits every
        // vertex, and isGeometryChanged returning true makes JTS drop the cached envelope.
        Geometry copy = geom.copy();
        copy.apply(new org.locationtech.jts.geom.CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                ProjCoordinate out = transform.transform(new ProjCoordinate(seq.getX(i), seq.getY(i)), new ProjCoordinate());
                seq.setOrdinate(i, 0, out.x);
                seq.setOrdinate(i, 1, out.y);
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        return copy;
    }
}

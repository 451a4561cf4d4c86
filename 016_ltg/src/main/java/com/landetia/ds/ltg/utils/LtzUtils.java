package com.landetia.ds.ltg.utils;

import com.landetia.ds.ltg.dto.StormRisk;
import com.landetia.ds.ltg.dto.VelocityReliability;
import com.landetia.ds.ltg.util.GeometryUtils;
import com.landetia.ds.ltg.util.Utils;

import java.time.LocalDateTime;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LtzUtils {

  private static final Logger LOG = LoggerFactory.getLogger(LtzUtils.class);

  private LtzUtils() {
  }

  /**
   * Convert value in km/h to m/s
   *
   * @param kmPerHourValue value in km/h
   * @return value in m/s
   */
  public static double kmPerHour2mPerSec(double kmPerHourValue) {
    // 1 km/h is 1000 m per 3600 s, so 36 km/h gives 10 m/s.
    return kmPerHourValue / 3.6;
  }

  /**
   * Convert value in m/s to km/h
   *
   * @param mPerSecValue value in m/s
   * @return value in km/h
   */
  public static double mPerSec2kmPerHour(double mPerSecValue) {
    return mPerSecValue * 3.6;
  }

  /**
   * Build speed velocity array from velocityX and velocityY
   *
   * @param velocityX Velocity in x-dimension (km/h)
   * @param velocityY Velocity in y-dimension (km/h)
   * @return Velocity [x,y] in m/s
   */
  public static Double[] buildVelocitySpeed(double velocityX, double velocityY) {
    // convert each part of velocity to m/s and round 2 decimals
    return new Double[]{
        Utils.roundValue(kmPerHour2mPerSec(velocityX), 2),
        Utils.roundValue(kmPerHour2mPerSec(velocityY), 2)
    };
  }

  /**
   * Builds a simulated StormRisk around the given point
   */
  public static StormRisk simulateStormRisk(Integer id, LocalDateTime refTime, int fcOffsetMinutes, double x, double y) {
    // SRID 4326 is set only on the centroid built with this factory.
    final GeometryFactory gf = new GeometryFactory(new PrecisionModel(), 4326);
    StormRisk sr = new StormRisk();
    sr.setStormId(id);
    // Velocity, reliability and severity all derive from id, so a null id fails on unboxing.
    sr.setVelocity(new Double[]{10d + id, 15d + id});
    sr.setVelocityReliability(VelocityReliability.from(id % 5));
    sr.setCentroid(gf.createPoint(new Coordinate(x, y)));
    // Both offsets grow with the forecast minutes. For example, 60 gives f1 0.3 and f2 0.6, so the
    // box spans x-0.3 to x+0.6 and leans toward positive x and y.
    double f1 = (double) fcOffsetMinutes / 200;
    double f2 = (double) fcOffsetMinutes / 100;
    sr.setStormShift(GeometryUtils.lineString(new Coordinate[]{new Coordinate(x, y),
        new Coordinate(x + 0.02, y + 0.02)}));
    // The last coordinate repeats the first to close the ring.
    sr.setPolygon(GeometryUtils.polygon(new Coordinate[]{
        new Coordinate(x - f1, y - f1),
        new Coordinate(x - f1, y + f2),
        new Coordinate(x + f2, y + f2),
        new Coordinate(x + f2, y - f1),
        new Coordinate(x - f1, y - f1)}));
    sr.setReferenceTime(refTime);
    sr.setForecastTime(sr.getReferenceTime().plusMinutes(fcOffsetMinutes));
    sr.setSevere(id % 2 == 0);
    return sr;
  }

}

/*
 * Exposes one geographic coordinate, which LocationRecordToDoubleEnum turns into degrees.
 */
package com.landetia.ltg.common.dto.units;

public interface LocationRecord {
  GeoCoordinate getLocation();
}

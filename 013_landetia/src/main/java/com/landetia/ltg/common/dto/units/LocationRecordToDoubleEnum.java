package com.landetia.ltg.common.dto.units;

import java.util.function.ToDoubleFunction;

/**
 * Each constant extracts one coordinate, in degrees, from a LocationRecord.
 */
public enum LocationRecordToDoubleEnum implements ToDoubleFunction<LocationRecord> {
  LATITUDE_DEG(l -> l.getLocation().getLatitude().getDegrees()), 
  /**
   * Longitude passes through ensureSignedLongitude before its degrees are read; latitude does not.
   */
  LONGITUDE_DEG(l -> l.getLocation().ensureSignedLongitude().getLongitude().getDegrees());

  private final ToDoubleFunction<LocationRecord> function;

  private LocationRecordToDoubleEnum(ToDoubleFunction<LocationRecord> function) {
    this.function = function;
  }

  @Override
  public double applyAsDouble(LocationRecord value) {
    return function.applyAsDouble(value);
  }
}

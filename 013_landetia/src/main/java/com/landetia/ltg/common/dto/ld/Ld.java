/*
 * Holds one located lightning detection as an immutable value; the Immutables library generates
 * the implementation and builder from these accessor declarations. ofProto reads a LdOuterClass.Ld
 * message field by field and toProto writes it back, so a round trip keeps absent Optional fields
 * absent. ofRandom fills the same builder with random values. Time, location, event type and
 * measurement type fall back to @Value.Default values when never set. The other single fields are
 * Optional, and the two lists of sensor reports and sensor quality records may be empty.
 */
package com.landetia.ltg.common.dto.ld;

import com.google.protobuf.BoolValue;
import com.google.protobuf.FloatValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;
import com.google.protobuf.UInt32Value;
import com.landetia.ltg.common.dto.sd.Sd;
import com.landetia.ltg.common.dto.sdq.Sdq;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;
import com.landetia.ltg.common.dto.units.LocationRecord;
import com.landetia.ltg.common.dto.units.SourceSignalRecord;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.protobuf.ltg.ld.LdOuterClass;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass;
import com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

/**
 * Dto object for Ld records and Sd records.
 */
@Value.Immutable
public interface Ld extends TimeRecord, LocationRecord, SourceSignalRecord {

  /**
   * Each field after time and location comes from draws on r in the order written, so the same
   * seed gives the same fields, and reordering these steps changes what a seed produces. Time is
   * read from the wall clock, not from r, so it differs between runs.
   */
  static Ld ofRandom(final Random r) {
    final ImmutableLd.Builder builder = ImmutableLd.builder();

    builder.time(TimeNanos.ofInstant(Instant.now()));
    builder.location(GeoCoordinate.ofRandom(r));
    if (r.nextBoolean()) {
      // Peak current in kiloamps is uniform over [-3276, 3276): a draw of 0.75 gives (0.75 - 0.5)
      // * 6552 = 1638 kA, and a draw of 0.0 gives -3276 kA.
      builder.signal(SourceSignalStrength.ofKiloAmps((r.nextFloat() - 0.5F) * 6552F));
    }
    // Picks the classification by its proto number, drawn from 0 to 8.
    builder.eventType(LightningClassificationOuterClass.LightningClassification.forNumber(r.nextInt(9)));

    // Draws between 0 and 29 reports; the loop further down reuses this count, so the sensor
    // quality list gets exactly as many entries.
    final int numSensorRecords = r.nextInt(30);
    for (int i = 0; i < numSensorRecords; i++) {
      builder.addSensorReports(Sd.ofRandom(r));
    }

    if (r.nextBoolean()) {
      builder.quality(LdLocationQuality.ofRandom(r));
    }
    if (r.nextBoolean()) {
      builder.waveform(LdWaveform.ofRandom(r));
    }
    if (r.nextBoolean()) {
      builder.damageInfo(LdDamageInfo.ofRandom(r));
    }
    if (r.nextBoolean()) {
      builder.calcInfo(LdLocationCalcInfo.ofRandom(r));
    }

    builder.measurementType(MeasurementTypeOuterClass.MeasurementType.forNumber(r.nextInt(7)));

    if (r.nextBoolean()) {
      // Any int, negative values included; toProto sends it as UInt32Value, whose Java getValue
      // returns the same int bits, so the value survives a round trip.
      builder.multiplicity(r.nextInt());
    }
    if (r.nextBoolean()) {
      builder.cpCount(r.nextInt());
    }
    if (r.nextBoolean()) {
      // Uniform in [0, 100000) meters.
      builder.altitudeUncertainty(Distance.ofMeters(r.nextFloat() * 100_000F));
    }
    if (r.nextBoolean()) {
      builder.isSimulated(r.nextBoolean());
    }
    if (r.nextBoolean()) {
      builder.networkId(r.nextInt());
    }
    if (r.nextBoolean()) {
      builder.trackId(r.nextInt());
    }
    if (r.nextBoolean()) {
      builder.flashId(r.nextLong());
    }

    for (int i = 0; i < numSensorRecords; i++) {
      builder.addSensorQualityRecords(Sdq.ofRandom(r));
    }

    return builder.build();
  }

  static Ld ofProto(final LdOuterClass.Ld ldProto) {
    final ImmutableLd.Builder builder = ImmutableLd.builder();

    if (ldProto.hasTime()) {
      builder.time(TimeNanos.ofProto(ldProto.getTime()));
    }
    if (ldProto.hasLocation()) {
      builder.location(GeoCoordinate.ofProto(ldProto.getLocation()));
    }
    if (ldProto.hasSignal()) {
      builder.signal(SourceSignalStrength.ofKiloAmps(ldProto.getSignal().getValue()));
    }

    // Enum fields carry no presence flag here, so they are copied directly; an unset field reads
    // as the enum's zero-numbered constant.
    builder.eventType(ldProto.getEventType());
    ldProto.getSensorReportsList().forEach(sd -> builder.addSensorReports(Sd.ofProto(sd)));

    if (ldProto.hasQuality()) {
      builder.quality(LdLocationQuality.ofProto(ldProto.getQuality()));
    }
    if (ldProto.hasWaveform()) {
      builder.waveform(LdWaveform.ofProto(ldProto.getWaveform()));
    }
    if (ldProto.hasDamageInfo()) {
      builder.damageInfo(LdDamageInfo.ofProto(ldProto.getDamageInfo()));
    }
    if (ldProto.hasCalcInfo()) {
      builder.calcInfo(LdLocationCalcInfo.ofProto(ldProto.getCalcInfo()));
    }

    builder.measurementType(ldProto.getMeasurementType());

    if (ldProto.hasMultiplicity()) {
      builder.multiplicity(ldProto.getMultiplicity().getValue());
    }
    if (ldProto.hasCpCount()) {
      builder.cpCount(ldProto.getCpCount().getValue());
    }
    if (ldProto.hasAltitudeUncertainty()) {
      builder.altitudeUncertainty(Distance.ofMeters(ldProto.getAltitudeUncertainty().getValue()));
    }
    if (ldProto.hasSimulated()) {
      builder.isSimulated(ldProto.getSimulated().getValue());
    }
    if (ldProto.hasNetworkId()) {
      builder.networkId(ldProto.getNetworkId().getValue());
    }
    if (ldProto.hasTrackId()) {
      builder.trackId(ldProto.getTrackId().getValue());
    }
    if (ldProto.hasFlashId()) {
      builder.flashId(ldProto.getFlashId().getValue());
    }

    ldProto.getSensorQualityRecordsList().forEach(sdq -> builder.addSensorQualityRecords(Sdq.ofProto(sdq)));

    return builder.build();
  }

  /**
   * Time and location are always written, using their defaults if never set, while each Optional
   * is written only when present, wrapped in a protobuf wrapper type so presence is kept. Signal
   * goes out in kiloamps and altitude uncertainty in meters, the same units ofProto reads them in.
   */
  default LdOuterClass.Ld toProto() {
    final LdOuterClass.Ld.Builder builder = LdOuterClass.Ld.newBuilder();

    builder.setTime(getTime().toProto());
    builder.setLocation(getLocation().toProto());
    getSignal().ifPresent(v -> builder.setSignal(FloatValue.of(v.getKiloAmps())));

    builder.setEventType(getEventType());
    getSensorReports().forEach(sd -> builder.addSensorReports(sd.toProto()));
    getQuality().ifPresent(v -> builder.setQuality(v.toProto()));
    getWaveform().ifPresent(v -> builder.setWaveform(v.toProto()));
    getDamageInfo().ifPresent(v -> builder.setDamageInfo(v.toProto()));
    getCalcInfo().ifPresent(v -> builder.setCalcInfo(v.toProto()));

    builder.setMeasurementType(getMeasurementType());

    getMultiplicity().ifPresent(v -> builder.setMultiplicity(UInt32Value.of(v)));
    getCpCount().ifPresent(v -> builder.setCpCount(UInt32Value.of(v)));
    getAltitudeUncertainty().ifPresent(v -> builder.setAltitudeUncertainty(FloatValue.of(v.getMeters())));
    isSimulated().ifPresent(v -> builder.setSimulated(BoolValue.of(v)));
    getNetworkId().ifPresent(v -> builder.setNetworkId(Int32Value.of(v)));
    getTrackId().ifPresent(v -> builder.setTrackId(Int32Value.of(v)));
    getFlashId().ifPresent(v -> builder.setFlashId(Int64Value.of(v)));

    getSensorQualityRecords().forEach(sdq -> builder.addSensorQualityRecords(sdq.toProto()));

    return builder.build();
  }

  // region TimeRecord interface
  @Override
  @Value.Default
  default TimeNanos getTime() {
    // Applies when no time was set, for example when the message had no time field.
    return TimeNanos.ofNanos(0L);
  }
  // endregion

  // region LocationRecord interface
  @Override
  @Value.Default
  default GeoCoordinate getLocation() {
    // Applies when no location was set; toProto then writes latitude and longitude zero, which
    // reads back the same as a detection at that point.
    return ImmutableGeoCoordinate.builder()
      .latitude(Angle.ZERO)
      .longitude(Angle.ZERO)
      .build();
  }
  // endregion

  // region SourceSignalRecord interface
  @Override
  Optional<SourceSignalStrength> getSignal();
  // endregion


  /**
   * Describes the detection type, CLOUD vs. CG.
   */
  @Value.Default
  default LightningClassificationOuterClass.LightningClassification getEventType() {
      // Returned only when the builder received no event type; both ofProto and ofRandom always
      // set one.
      return LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_UNSPECIFIED;
  }

  /**
   * Sensor reports for this Detection.
   */
  List<Sd> getSensorReports();

  /**
   * Quality info for this Detection.
   */
  Optional<LdLocationQuality> getQuality();

  /**
   * Waveform of this detection.
   */
  Optional<LdWaveform> getWaveform();

  /**
   * Damage Information for this Detection.
   */
  Optional<LdDamageInfo> getDamageInfo();

  /**
   * Location Calculation Information for this Detection.
   */
  Optional<LdLocationCalcInfo> getCalcInfo();

  /**
   * How this detection was measured/re-constructed in case of hybrid/fusion.
   */
  @Value.Default
  default MeasurementTypeOuterClass.MeasurementType getMeasurementType() {
    // Returned only when the builder received no measurement type.
    return MeasurementTypeOuterClass.MeasurementType.MEASUREMENT_TYPE_UNSPECIFIED;
  }

  /**
   * The number of strokes after a concatenation, stringing of flashes, or CC indication.
   */
  Optional<Integer> getMultiplicity();

  /**
   * The number of old CP located in the same solution.
   */
  Optional<Integer> getCpCount();

  /**
   * The altitude uncertainty of the detection.
   */
  Optional<Distance> getAltitudeUncertainty();

  /**
   * If the detection is simulated.
   */
  Optional<Boolean> isSimulated();

  /**
   * The identifier of the network that made the solution.
   */
  Optional<Integer> getNetworkId();

  /**
   * The track identifier associated with this detection.
   */
  Optional<Integer> getTrackId();

  /**
   * The identifier of the flash associated with this detection.
   */
  Optional<Long> getFlashId();

  /**
   * Sensor Data Quality records for this detection.
   */
  List<Sdq> getSensorQualityRecords();
}

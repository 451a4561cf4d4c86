/*
 * Decodes one fixed-size binary detection record into an Ld, reading from the buffer's current
 * position and leaving it just past the record. Fields are read strictly in layout order and
 * scaled from fixed-point integers into unit types. They are split among nested builders for calc
 * info, quality and waveform, each built and attached before the final Ld. One flags word drives
 * the classification, the measurement type and the calc-info bits.
 */
package com.landetia.ltg.common.dto.ld;

import com.landetia.ltg.common.dto.math.ImmutableErrorEllipse;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass;
import com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function to decode a DFF detection record from a byte buffer into an {@link Ld}.
 */
@Value.Immutable (singleton = true)
public interface DffLoader extends Function<ByteBuffer, Ld> {
	public static Logger log = LoggerFactory.getLogger(DffLoader.class);

	// Bytes read per record: six 4-byte fields (24), four shorts (8), four single bytes (4), two
	// shorts (4) and one int (4), for 44 in total.
	int NUM_BYTES = 44;
	int DFF_ANGLE_USED_FLAG = 0x0008; /* Indicates that Angle is used during the calc */
	int DFF_TIME_USED_FLAG = 0x0010;  /* Indicates that Time is used during the calc */
	int DFF_CLOUD_FLAG = 0x01c0;  /* Indicates that this detection may be cloud */
	int DFF_VHF_FLAG = 0x0C00; /* Indicates that this detection was part of a VHF ITF message */
	
	static DffLoader of() {
		return ImmutableDffLoader.of();
	}

	@Override
	default Ld apply(ByteBuffer byteBuffer) {
		ImmutableLd.Builder builder = ImmutableLd.builder();

		// Seconds and nanoseconds come as two signed ints in the buffer's byte order; reordering
		// any read shifts every later field.
		Instant timeSeconds = Instant.ofEpochSecond(byteBuffer.getInt());
		Duration fractionInSecond = Duration.ofNanos(byteBuffer.getInt());
		builder.time(TimeNanos.ofInstant(timeSeconds.plus(fractionInSecond)));

		Angle latitude = Angle.ofDegrees(byteBuffer.getFloat());
		Angle longitude = Angle.ofDegrees(byteBuffer.getFloat());

		// The raw value is scaled by 0.1 and 0.185; a raw 1000 gives 18.5 kA.
		builder.signal(SourceSignalStrength.ofKiloAmps(byteBuffer.getInt() * 0.1f * 0.185f));

		int flg = byteBuffer.getInt();

		// Any of the three bits of DFF_CLOUD_FLAG marks a cloud pulse.
		if ((flg & DFF_CLOUD_FLAG) != 0) {
			builder.eventType(LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_CLOUD_PULSE);
		} else {
			builder.eventType(LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_GROUND);
		}

		// Either bit of DFF_VHF_FLAG selects VHF ITF.
		if ((flg & DFF_VHF_FLAG) != 0) {
			builder.measurementType(MeasurementTypeOuterClass.MeasurementType.MEASUREMENT_TYPE_VHF_ITF);
		} else {
			builder.measurementType(MeasurementTypeOuterClass.MeasurementType.MEASUREMENT_TYPE_LF);
		}
		
		ImmutableLdLocationCalcInfo.Builder locationCalcBuilder = ImmutableLdLocationCalcInfo.builder();

		// Calc-info flags are set only when their bit is on; a clear bit leaves the attribute
		// absent rather than false.
		if ((flg & DFF_ANGLE_USED_FLAG) != 0) {
			locationCalcBuilder.isAngleUsed(true);
		}

		if ((flg & DFF_TIME_USED_FLAG) != 0) {
			locationCalcBuilder.isTimeUsed(true);
		}

		builder.calcInfo(locationCalcBuilder.build());

		ImmutableLdLocationQuality.Builder locationQualityBuilder = ImmutableLdLocationQuality.builder();
		// Chi-square and the ellipse fields are signed shorts in tenths; 25 gives 2.5, and an axis
		// of 15 gives 1.5 km.
		locationQualityBuilder.chiSquare(byteBuffer.getShort() * 0.1f);

		Distance sma = Distance.ofKilometers(0.1f * (float) byteBuffer.getShort());
		Distance smi = Distance.ofKilometers(0.1f * (float) byteBuffer.getShort());
		Angle ang = Angle.ofDegrees(0.1f * (float) byteBuffer.getShort());
		locationQualityBuilder.errEllipse(ImmutableErrorEllipse.builder().semiMajorAxis(sma).semiMinorAxis(smi).angle(ang).build());
		// Reads, in order, degrees of freedom, multiplicity and sensors used, then a padding byte
		// that is still read to keep later fields aligned.
		locationQualityBuilder.dOF(byteBuffer.get());
		builder.multiplicity(byteBuffer.get());
		locationQualityBuilder.numberSensorsUsed(byteBuffer.get());
		byteBuffer.get(); // unused byte

		ImmutableLdWaveform.Builder waveformBuilder = ImmutableLdWaveform.builder();
		// Rise time counts 50 ns steps, so 40 gives 2000 ns; max rate of rise divides a signed
		// short by 65535, so it lies between about -0.5 and 0.5.
		waveformBuilder.riseTime(DeltaNanos.ofNanos(byteBuffer.getShort() * 50L));
		waveformBuilder.maxRateRise(((float) byteBuffer.getShort())/((float)(1<<16)-1));

		// One int packs peak-to-zero in its low 16 bits, in 200 ns steps (100 gives 20 µs), and
		// the offset altitude in its high 16 bits.
		int iPtzAlt = byteBuffer.getInt();
		waveformBuilder.peakToZero(DeltaNanos.ofNanos((iPtzAlt & 0x0000ffff) * 200L ));
		builder.waveform(waveformBuilder.build());

		int altMeters = ((iPtzAlt >> 16) & 0x0000ffff) - 5000; // altitude is stored with a 5000 m offset
		// Masking keeps the high half between 0 and 65535; a stored 7000 yields 2000 m, while 5000
		// or less yields no altitude.
		Optional<Distance> alt = (altMeters > 0) ? Optional.of(Distance.ofMeters(altMeters)) : Optional.empty();
		builder.location(ImmutableGeoCoordinate.builder().latitude(latitude).longitude(longitude).altitude(alt).build());
		
		locationQualityBuilder.isLocationBad(false);

		Ld ldOut = builder.quality(locationQualityBuilder.build()).build();
		
		// Only events that IS_GROUND rejects are logged, at trace level, with peak-to-zero in
		// microseconds, or -1 when it is missing.
		if (Predicate.not(LdPredicates.IS_GROUND).test(ldOut))
		{
			log.trace("Cloud PtZ={} usec", ldOut.getWaveform().flatMap(LdWaveform::getPeakToZero).orElse(DeltaNanos.ofMicros(-1L)).getMicroseconds());
		}
		
		return ldOut;
	}
}

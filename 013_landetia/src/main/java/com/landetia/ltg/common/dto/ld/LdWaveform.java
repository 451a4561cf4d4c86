package com.landetia.ltg.common.dto.ld;

import com.google.protobuf.FloatValue;
import com.google.protobuf.UInt32Value;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.protobuf.ltg.ld.LdWaveformOuterClass;

import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

/**
 *
 * Interface of immutable POJO that declares structure and creation methods for
 * waveform features of Lightning Detection data.
 *
 */
@Value.Immutable
public interface LdWaveform {
    /**
     * Builds a test instance in which each field is set or left empty with even odds. Ranges:
     * durations 0 to 999,999,999 ns (just under one second), pulse counts 0..99, bipolarity [0,
     * 10), max rate of rise [0, 1e6).
     */
    public static LdWaveform ofRandom(final Random r) {
        final ImmutableLdWaveform.Builder builder = ImmutableLdWaveform.builder();
        // Each presence coin is drawn before its value, so the order of these blocks fixes what a
        // given seed produces. Reordering fields changes the generated data for existing seeds.
        if (r.nextBoolean()) {
            builder.bipolarity(10.0f * r.nextFloat());
        }
        if (r.nextBoolean()) {
            builder.peakToZero(DeltaNanos.ofNanos(r.nextInt(1000000000)));
        }
        if (r.nextBoolean()) {
            builder.peakToPeak(DeltaNanos.ofNanos(r.nextInt(1000000000)));
        }
        if (r.nextBoolean()) {
            builder.riseTime(DeltaNanos.ofNanos(r.nextInt(1000000000)));
        }
        if (r.nextBoolean()) {
            builder.riseTime1090(DeltaNanos.ofNanos(r.nextInt(1000000000)));
        }
        if (r.nextBoolean()) {
            builder.riseTime5090(DeltaNanos.ofNanos(r.nextInt(1000000000)));
        }
        if (r.nextBoolean()) {
            builder.maxRateRise(1e6f * r.nextFloat());
        }
        if (r.nextBoolean()) {
            builder.pulsesBefore(r.nextInt(100));
        }
        if (r.nextBoolean()) {
            builder.pulsesAfter(r.nextInt(100));
        }
        if (r.nextBoolean()) {
            builder.waveformTimeBefore(DeltaNanos.ofNanos(r.nextInt(1000000000)));
        }
        if (r.nextBoolean()) {
            builder.waveformTimeAfter(DeltaNanos.ofNanos(r.nextInt(1000000000)));
        }
        return builder.build();
    }

    /**
     * Copies only the fields the message reports as present, leaving the rest as empty Optionals.
     * Duration fields are converted through DeltaNanos.ofProto, plain numbers are unwrapped
     * directly.
     */
    public static LdWaveform ofProto(final LdWaveformOuterClass.LdWaveform proto) {
        final ImmutableLdWaveform.Builder builder = ImmutableLdWaveform.builder();
        if (proto.hasBipolarity()) {
            builder.bipolarity(proto.getBipolarity().getValue());
        }
        if (proto.hasPeakToZero()) {
            builder.peakToZero(DeltaNanos.ofProto(proto.getPeakToZero()));
        }
        if (proto.hasPeakToPeak()) {
            builder.peakToPeak(DeltaNanos.ofProto(proto.getPeakToPeak()));
        }
        if (proto.hasRiseTime()) {
            builder.riseTime(DeltaNanos.ofProto(proto.getRiseTime()));
        }
        if (proto.hasRiseTime1090()) {
            builder.riseTime1090(DeltaNanos.ofProto(proto.getRiseTime1090()));
        }
        if (proto.hasRiseTime5090()) {
            builder.riseTime5090(DeltaNanos.ofProto(proto.getRiseTime5090()));
        }
        if (proto.hasMaxRateRise()) {
            builder.maxRateRise(proto.getMaxRateRise().getValue());
        }
        if (proto.hasPulsesBefore()) {
            builder.pulsesBefore(proto.getPulsesBefore().getValue());
        }
        if (proto.hasPulsesAfter()) {
            builder.pulsesAfter(proto.getPulsesAfter().getValue());
        }
        if (proto.hasWaveformTimeBefore()) {
            builder.waveformTimeBefore(DeltaNanos.ofProto(proto.getWaveformTimeBefore()));
        }
        if (proto.hasWaveformTimeAfter()) {
            builder.waveformTimeAfter(DeltaNanos.ofProto(proto.getWaveformTimeAfter()));
        }
        return builder.build();
    }

    /**
     * Mirror of ofProto: only present values are written, so presence survives a round trip.
     * Field-for-field correspondence with ofProto and ofRandom must be kept when adding or
     * removing a field, otherwise that field is lost in one direction.
     */
    default LdWaveformOuterClass.LdWaveform toProto() {
        final LdWaveformOuterClass.LdWaveform.Builder builder = LdWaveformOuterClass.LdWaveform.newBuilder();
        getBipolarity().ifPresent(v -> builder.setBipolarity(FloatValue.of(v)));
        getPeakToZero().ifPresent(v -> builder.setPeakToZero(v.toProto()));
        getPeakToPeak().ifPresent(v -> builder.setPeakToPeak(v.toProto()));
        getRiseTime().ifPresent(v -> builder.setRiseTime(v.toProto()));
        getRiseTime1090().ifPresent(v -> builder.setRiseTime1090(v.toProto()));
        getRiseTime5090().ifPresent(v -> builder.setRiseTime5090(v.toProto()));
        getMaxRateRise().ifPresent(v -> builder.setMaxRateRise(FloatValue.of(v)));
        // Pulse counts are held as Java int but sent as unsigned 32-bit wrappers.
        getPulsesBefore().ifPresent(v -> builder.setPulsesBefore(UInt32Value.of(v)));
        getPulsesAfter().ifPresent(v -> builder.setPulsesAfter(UInt32Value.of(v)));
        getWaveformTimeBefore().ifPresent(v -> builder.setWaveformTimeBefore(v.toProto()));
        getWaveformTimeAfter().ifPresent(v -> builder.setWaveformTimeAfter(v.toProto()));
        return builder.build();
    }

    /**
     *
     * @return Optional Bipolarity of the waveform
     *         <p>
     *         Field Sent in Netsync Msg: <b>Float</b>
     *         </p>
     */
    Optional<Float> getBipolarity();

    /**
     *
     * @return Optional time of peak to the zero crossing of the waveform
     *         <p>
     *         Field Sent in Netsync Msg: <b>DeltaNanos</b>
     *         </p>
     */
    Optional<DeltaNanos> getPeakToZero();

    /**
     *
     * @return Optional peak-to-peak time of the waveform.
     *         <p>
     *         Field Sent in Netsync Msg: <b>DeltaNanos</b>
     *         </p>
     *
     */
    Optional<DeltaNanos> getPeakToPeak();

    /**
     *
     * @return Optional rise time of the waveform to the peak.
     *         <p>
     *         Field Sent in Netsync Msg: <b>DeltaNanos</b>
     *         </p>
     *
     */
    Optional<DeltaNanos> getRiseTime();

    /**
     *
     * @return Optional time of rise from 10 to 90 percent of peak
     *         <p>
     *         Field Sent in Netsync Msg: <b>DeltaNanos</b>
     *         </p>
     */
    Optional<DeltaNanos> getRiseTime1090();

    /**
     *
     * @return Optional time of rise from 50 to 90 percent of peak.
     *         <p>
     *         Field Sent in Netsync Msg: <b>DeltaNanos</b>
     *         </p>
     */
    Optional<DeltaNanos> getRiseTime5090();

    /**
     *
     * @return Optional maximum rate of rise of the waveform
     *         <p>
     *         Field Sent in Netsync Msg: <b>Float</b>
     *         </p>
     */
    Optional<Float> getMaxRateRise();

    /**
     *
     * @return Optional pulses detected before the waveform.
     *         <p>
     *         Field Sent in Netsync Msg: <b>UInt32</b>
     *         </p>
     */
    Optional<Integer> getPulsesBefore();

    /**
     *
     * @return Optional pulses detected after the waveform.
     *         <p>
     *         Field Sent in Netsync Msg: <b>UInt32</b>
     *         </p>
     */
    Optional<Integer> getPulsesAfter();

    /**
     *
     * @return Optional waveform time before the waveform
     *         <p>
     *         Field Sent in Netsync Msg: <b>DeltaNanos</b>
     *         </p>
     */
    Optional<DeltaNanos> getWaveformTimeBefore();

    /**
     *
     * @return Optional waveform time after the waveform
     *         <p>
     *         Field Sent in Netsync Msg: <b>DeltaNanos</b>
     *         </p>
     */
    Optional<DeltaNanos> getWaveformTimeAfter();
}

/*
 * Keeps waveform measurements as an immutable value, carried inside Sd as its optional waveform.
 * It converts to and from WaveformDataOuterClass.WaveformData and can generate random samples. As
 * in Sd, ofProto and ofRandom fill the generated ImmutableWaveformData builder and toProto reads
 * it back, with each scalar wrapper becoming an Optional that is empty when the proto lacks it.
 * The bipolar and unipolar pulses are repeated fields held as Lists of PulseData, converted
 * element by element, in order, through PulseData's own ofProto, ofRandom and toProto.
 */
package com.landetia.ltg.common.dto.sd;

import com.google.protobuf.FloatValue;
import com.google.protobuf.Int32Value;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.SensorSignalStrength;
import com.landetia.protobuf.ltg.sd.PulseDataOuterClass;
import com.landetia.protobuf.ltg.sd.WaveformDataOuterClass;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.stream.IntStream;

import org.immutables.value.Value;

/**
 * The List attributes have no Optional wrapper: Immutables fills them from addBipolarPulses and
 * addUnipolarPulses calls and leaves them empty when nothing is added.
 */
@Value.Immutable
public interface WaveformData {

    /**
     * Each optional field is set on its own coin flip from r. Ratios fall in [0,10), counts in 0
     * to 99, and durations in 0 to 999,999,998 ns.
     */
    static WaveformData ofRandom(Random r) {
        var b = ImmutableWaveformData.builder();

        if (r.nextBoolean()) b.bipolarityRatio(r.nextFloat() * 10f);
        if (r.nextBoolean()) b.peakToPeak(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.enablePeakRatio(r.nextFloat() * 10f);
        if (r.nextBoolean()) b.enableToPeak10(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.enableToPeak50(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.enableToPeak90(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.peakToPeak2(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.lobes(r.nextInt(100));
        if (r.nextBoolean()) b.timeBefore(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.timeAfter(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.bipolarBefore(r.nextInt(100));
        if (r.nextBoolean()) b.bipolarAfter(r.nextInt(100));
        if (r.nextBoolean()) b.unipolarBefore(r.nextInt(100));
        if (r.nextBoolean()) b.unipolarAfter(r.nextInt(100));
        // The signal spans [-500,000, 500,000) and is built through ofMilliVoltsPerMeter, unlike
        // Sd's signal, which uses the LLP accessors.
        if (r.nextBoolean()) b.peakSignal(SensorSignalStrength.ofMilliVoltsPerMeter((r.nextFloat() - .5f) * 1_000_000f));
        if (r.nextBoolean()) b.peakDelayTime(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.bipolarPulsesSent(r.nextInt(100));

        // r.nextInt(5) gives 0 to 4 pulses, so each list is empty about one time in five. The
        // pulsesSent counts are drawn separately and need not equal the list lengths.
        IntStream.range(0, r.nextInt(5)).forEach(i -> b.addBipolarPulses(PulseData.ofRandom(r)));
        if (r.nextBoolean()) b.unipolarPulsesSent(r.nextInt(100));
        IntStream.range(0, r.nextInt(5)).forEach(i -> b.addUnipolarPulses(PulseData.ofRandom(r)));

        return b.build();
    }

    /**
     * Field by field this is the inverse of toProto: a has* check guards each wrapper, while the
     * repeated pulse fields are read without any presence check.
     */
    static WaveformData ofProto(WaveformDataOuterClass.WaveformData proto) {
        var b = ImmutableWaveformData.builder();

        if (proto.hasBipolarityRatio()) b.bipolarityRatio(proto.getBipolarityRatio().getValue());
        if (proto.hasPeakToPeak()) b.peakToPeak(DeltaNanos.ofProto(proto.getPeakToPeak()));
        if (proto.hasEnablePeakRatio()) b.enablePeakRatio(proto.getEnablePeakRatio().getValue());
        if (proto.hasEnableToPeak10()) b.enableToPeak10(DeltaNanos.ofProto(proto.getEnableToPeak10()));
        if (proto.hasEnableToPeak50()) b.enableToPeak50(DeltaNanos.ofProto(proto.getEnableToPeak50()));
        if (proto.hasEnableToPeak90()) b.enableToPeak90(DeltaNanos.ofProto(proto.getEnableToPeak90()));
        if (proto.hasPeakToPeak2()) b.peakToPeak2(DeltaNanos.ofProto(proto.getPeakToPeak2()));
        if (proto.hasLobes()) b.lobes(proto.getLobes().getValue());
        if (proto.hasTimeBefore()) b.timeBefore(DeltaNanos.ofProto(proto.getTimeBefore()));
        if (proto.hasTimeAfter()) b.timeAfter(DeltaNanos.ofProto(proto.getTimeAfter()));
        if (proto.hasBipolarBefore()) b.bipolarBefore(proto.getBipolarBefore().getValue());
        if (proto.hasBipolarAfter()) b.bipolarAfter(proto.getBipolarAfter().getValue());
        if (proto.hasUnipolarBefore()) b.unipolarBefore(proto.getUnipolarBefore().getValue());
        if (proto.hasUnipolarAfter()) b.unipolarAfter(proto.getUnipolarAfter().getValue());
        // The proto float enters through ofMilliVoltsPerMeter, and toProto reads it back with
        // getMilliVoltsPerMeter, so the wire value keeps the same unit in both directions.
        if (proto.hasPeakSignal()) b.peakSignal(SensorSignalStrength.ofMilliVoltsPerMeter(proto.getPeakSignal().getValue()));
        if (proto.hasPeakDelayTime()) b.peakDelayTime(DeltaNanos.ofProto(proto.getPeakDelayTime()));
        if (proto.hasBipolarPulsesSent()) b.bipolarPulsesSent(proto.getBipolarPulsesSent().getValue());

        // Entries are copied in wire order; an empty repeated field leaves the list empty rather
        // than absent.
        for (PulseDataOuterClass.PulseData pd : proto.getBipolarPulsesList()) {
            b.addBipolarPulses(PulseData.ofProto(pd));
        }

        // The count is copied on its own and is not checked against the number of pulses in the
        // list.
        if (proto.hasUnipolarPulsesSent()) b.unipolarPulsesSent(proto.getUnipolarPulsesSent().getValue());

        for (PulseDataOuterClass.PulseData pd : proto.getUnipolarPulsesList()) {
            b.addUnipolarPulses(PulseData.ofProto(pd));
        }

        return b.build();
    }

    /**
     * Present Optionals become wrapper messages and empty ones leave the proto field unset,
     * matching what ofProto reads.
     */
    default WaveformDataOuterClass.WaveformData toProto() {
        var b = WaveformDataOuterClass.WaveformData.newBuilder();

        getBipolarityRatio().ifPresent(v -> b.setBipolarityRatio(FloatValue.of(v)));
        getPeakToPeak().ifPresent(v -> b.setPeakToPeak(v.toProto()));
        getEnablePeakRatio().ifPresent(v -> b.setEnablePeakRatio(FloatValue.of(v)));
        getEnableToPeak10().ifPresent(v -> b.setEnableToPeak10(v.toProto()));
        getEnableToPeak50().ifPresent(v -> b.setEnableToPeak50(v.toProto()));
        getEnableToPeak90().ifPresent(v -> b.setEnableToPeak90(v.toProto()));
        getPeakToPeak2().ifPresent(v -> b.setPeakToPeak2(v.toProto()));
        getLobes().ifPresent(v -> b.setLobes(Int32Value.of(v)));
        getTimeBefore().ifPresent(v -> b.setTimeBefore(v.toProto()));
        getTimeAfter().ifPresent(v -> b.setTimeAfter(v.toProto()));
        getBipolarBefore().ifPresent(v -> b.setBipolarBefore(Int32Value.of(v)));
        getBipolarAfter().ifPresent(v -> b.setBipolarAfter(Int32Value.of(v)));
        getUnipolarBefore().ifPresent(v -> b.setUnipolarBefore(Int32Value.of(v)));
        getUnipolarAfter().ifPresent(v -> b.setUnipolarAfter(Int32Value.of(v)));
        getPeakSignal().ifPresent(v -> b.setPeakSignal(FloatValue.of(v.getMilliVoltsPerMeter())));
        getPeakDelayTime().ifPresent(v -> b.setPeakDelayTime(v.toProto()));
        getBipolarPulsesSent().ifPresent(v -> b.setBipolarPulsesSent(Int32Value.of(v)));
        // Each pulse is appended in list order, so ofProto followed by toProto keeps the sequence;
        // an empty list writes nothing.
        getBipolarPulses().forEach(p -> b.addBipolarPulses(p.toProto()));
        getUnipolarPulsesSent().ifPresent(v -> b.setUnipolarPulsesSent(Int32Value.of(v)));
        getUnipolarPulses().forEach(p -> b.addUnipolarPulses(p.toProto()));

        return b.build();
    }

    Optional<Float> getBipolarityRatio();

    Optional<DeltaNanos> getPeakToPeak();

    Optional<Float> getEnablePeakRatio();

    Optional<DeltaNanos> getEnableToPeak10();

    Optional<DeltaNanos> getEnableToPeak50();

    Optional<DeltaNanos> getEnableToPeak90();

    Optional<DeltaNanos> getPeakToPeak2();

    Optional<Integer> getLobes();

    Optional<DeltaNanos> getTimeBefore();

    Optional<DeltaNanos> getTimeAfter();

    Optional<Integer> getBipolarBefore();

    Optional<Integer> getBipolarAfter();

    Optional<Integer> getUnipolarBefore();

    Optional<Integer> getUnipolarAfter();

    Optional<SensorSignalStrength> getPeakSignal();

    Optional<DeltaNanos> getPeakDelayTime();

    /**
     * Stored separately from getBipolarPulses and never compared with its size.
     */
    Optional<Integer> getBipolarPulsesSent();

    /**
     * Never null; it is empty when no bipolar pulses were added or the proto had none.
     */
    List<PulseData> getBipolarPulses();

    Optional<Integer> getUnipolarPulsesSent();

    /**
     * Never null; it is empty when no unipolar pulses were added, and it keeps the order in which
     * pulses were added.
     */
    List<PulseData> getUnipolarPulses();

}

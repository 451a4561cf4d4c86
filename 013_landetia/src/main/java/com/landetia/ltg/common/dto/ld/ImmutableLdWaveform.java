/*
 * An immutable value object holding eleven waveform measurements, each of which may be absent:
 * Float and Integer values and DeltaNanos durations are kept in nullable fields and exposed
 * through the LdWaveform getters as Optional. New instances come only from the nested Builder,
 * from copyOf, or from the with-methods. Each with-method returns this when the requested value
 * matches the current one, and otherwise copies every other field into a fresh instance.
 * Builder.from reads another LdWaveform's getters and copies only present values, and build hands
 * the builder's current fields straight to the private constructor. equals, hashCode and toString
 * all cover the same eleven fields, and toString lists only the fields that are set.
 */
package com.landetia.ltg.common.dto.ld;

import com.landetia.ltg.common.dto.units.DeltaNanos;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Every field is final and there are no setters, so a change can only be expressed as a new
 * instance. Absent values are stored as null and never reach callers through the getters, because
 * each getter wraps its field in an Optional.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLdWaveform implements LdWaveform {
    /**
     * Null here means the measurement is absent, so getBipolarity returns an empty Optional and
     * toString leaves the entry out. The same rule applies to every field below.
     */
    private @Nullable final Float bipolarity;
    private @Nullable final DeltaNanos peakToZero;
    private @Nullable final DeltaNanos peakToPeak;
    private @Nullable final DeltaNanos riseTime;
    private @Nullable final DeltaNanos riseTime1090;
    private @Nullable final DeltaNanos riseTime5090;
    private @Nullable final Float maxRateRise;
    private @Nullable final Integer pulsesBefore;
    private @Nullable final Integer pulsesAfter;
    private @Nullable final DeltaNanos waveformTimeBefore;
    private @Nullable final DeltaNanos waveformTimeAfter;

    /**
     * Private, so callers reach it only through Builder.build and the with-methods. It stores each
     * argument as given, with no null checks, which is how absent values travel from the builder
     * into an instance.
     */
    private ImmutableLdWaveform(
            @Nullable Float bipolarity,
            @Nullable DeltaNanos peakToZero,
            @Nullable DeltaNanos peakToPeak,
            @Nullable DeltaNanos riseTime,
            @Nullable DeltaNanos riseTime1090,
            @Nullable DeltaNanos riseTime5090,
            @Nullable Float maxRateRise,
            @Nullable Integer pulsesBefore,
            @Nullable Integer pulsesAfter,
            @Nullable DeltaNanos waveformTimeBefore,
            @Nullable DeltaNanos waveformTimeAfter) {
        this.bipolarity = bipolarity;
        this.peakToZero = peakToZero;
        this.peakToPeak = peakToPeak;
        this.riseTime = riseTime;
        this.riseTime1090 = riseTime1090;
        this.riseTime5090 = riseTime5090;
        this.maxRateRise = maxRateRise;
        this.pulsesBefore = pulsesBefore;
        this.pulsesAfter = pulsesAfter;
        this.waveformTimeBefore = waveformTimeBefore;
        this.waveformTimeAfter = waveformTimeAfter;
    }

    /**
     * Each getter maps a null field to Optional.empty() and a set field to a present Optional, so
     * callers test for presence instead of checking for null.
     */
    @Override
    public Optional<Float> getBipolarity() {
        return Optional.ofNullable(bipolarity);
    }

    @Override
    public Optional<DeltaNanos> getPeakToZero() {
        return Optional.ofNullable(peakToZero);
    }

    @Override
    public Optional<DeltaNanos> getPeakToPeak() {
        return Optional.ofNullable(peakToPeak);
    }

    @Override
    public Optional<DeltaNanos> getRiseTime() {
        return Optional.ofNullable(riseTime);
    }

    @Override
    public Optional<DeltaNanos> getRiseTime1090() {
        return Optional.ofNullable(riseTime1090);
    }

    @Override
    public Optional<DeltaNanos> getRiseTime5090() {
        return Optional.ofNullable(riseTime5090);
    }

    @Override
    public Optional<Float> getMaxRateRise() {
        return Optional.ofNullable(maxRateRise);
    }

    @Override
    public Optional<Integer> getPulsesBefore() {
        return Optional.ofNullable(pulsesBefore);
    }

    @Override
    public Optional<Integer> getPulsesAfter() {
        return Optional.ofNullable(pulsesAfter);
    }

    @Override
    public Optional<DeltaNanos> getWaveformTimeBefore() {
        return Optional.ofNullable(waveformTimeBefore);
    }

    @Override
    public Optional<DeltaNanos> getWaveformTimeAfter() {
        return Optional.ofNullable(waveformTimeAfter);
    }

    /**
     * Autoboxes the primitive and compares with Objects.equals, which for Float uses Float.equals:
     * two NaN values count as equal, while 0.0f and -0.0f do not. For example,
     * withBipolarity(0.5f) on an instance already holding 0.5f returns that same instance with no
     * allocation. Any other value, or a currently absent bipolarity, yields a new instance with
     * only this field replaced.
     */
    public final ImmutableLdWaveform withBipolarity(float value) {
        @Nullable Float newValue = value;
        if (Objects.equals(this.bipolarity, newValue)) {
            return this;
        }
        return new ImmutableLdWaveform(
                newValue,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * Takes an Optional so a caller can clear the field. An empty Optional becomes null, and if
     * bipolarity was already absent the same instance comes back. Passing a null Optional itself
     * throws NullPointerException from orElse.
     */
    public final ImmutableLdWaveform withBipolarity(Optional<Float> optional) {
        @Nullable Float value = optional.orElse(null);
        if (Objects.equals(this.bipolarity, value)) {
            return this;
        }
        return new ImmutableLdWaveform(
                value,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * Rejects null with a NullPointerException whose message names the field. To clear peakToZero,
     * use the Optional overload with Optional.empty() instead.
     */
    public final ImmutableLdWaveform withPeakToZero(DeltaNanos value) {
        @Nullable
        DeltaNanos newValue = Objects.requireNonNull(value, "peakToZero");
        // Compares by reference, not with equals, so only the very same DeltaNanos object
        // short-circuits to this. An equal but distinct DeltaNanos still produces a new, equal
        // instance.
        if (this.peakToZero == newValue) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                newValue,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * The wildcard lets callers pass an Optional of a DeltaNanos subtype. An empty Optional clears
     * the field, and the same reference check decides whether a copy is made.
     */
    public final ImmutableLdWaveform withPeakToZero(Optional<? extends DeltaNanos> optional) {
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.peakToZero == value) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                value,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * Same pattern as withPeakToZero: a non-null value is required, a reference check may return
     * this, and otherwise the copy changes only the third constructor argument.
     */
    public final ImmutableLdWaveform withPeakToPeak(DeltaNanos value) {
        @Nullable
        DeltaNanos newValue = Objects.requireNonNull(value, "peakToPeak");
        if (this.peakToPeak == newValue) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                newValue,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    public final ImmutableLdWaveform withPeakToPeak(Optional<? extends DeltaNanos> optional) {
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.peakToPeak == value) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                value,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * The argument order in the copy must match the constructor's parameter order exactly. Most
     * neighbouring parameters share the type DeltaNanos, so a swapped position would still compile
     * but would silently move a value into the wrong field.
     */
    public final ImmutableLdWaveform withRiseTime(DeltaNanos value) {
        @Nullable
        DeltaNanos newValue = Objects.requireNonNull(value, "riseTime");
        if (this.riseTime == newValue) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                newValue,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    public final ImmutableLdWaveform withRiseTime(Optional<? extends DeltaNanos> optional) {
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.riseTime == value) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                value,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * Replaces only riseTime1090 and carries riseTime and riseTime5090 over unchanged. The three
     * rise-time fields are set independently, and nothing here relates their values.
     */
    public final ImmutableLdWaveform withRiseTime1090(DeltaNanos value) {
        @Nullable
        DeltaNanos newValue = Objects.requireNonNull(value, "riseTime1090");
        if (this.riseTime1090 == newValue) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                newValue,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    public final ImmutableLdWaveform withRiseTime1090(Optional<? extends DeltaNanos> optional) {
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.riseTime1090 == value) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                value,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * Rejects null like the other DeltaNanos with-methods. Passing the instance's own riseTime5090
     * object returns this.
     */
    public final ImmutableLdWaveform withRiseTime5090(DeltaNanos value) {
        @Nullable
        DeltaNanos newValue = Objects.requireNonNull(value, "riseTime5090");
        if (this.riseTime5090 == newValue) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                newValue,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    public final ImmutableLdWaveform withRiseTime5090(Optional<? extends DeltaNanos> optional) {
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.riseTime5090 == value) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                value,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * Boxes the float and uses value equality, so withMaxRateRise(2.0f) on an instance already
     * holding 2.0f returns it unchanged. An absent maxRateRise (null) never equals a boxed value,
     * so in that case a new instance is always created.
     */
    public final ImmutableLdWaveform withMaxRateRise(float value) {
        @Nullable Float newValue = value;
        if (Objects.equals(this.maxRateRise, newValue)) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                newValue,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * An empty Optional clears maxRateRise. When the field was already absent,
     * Objects.equals(null, null) is true and this is returned.
     */
    public final ImmutableLdWaveform withMaxRateRise(Optional<Float> optional) {
        @Nullable Float value = optional.orElse(null);
        if (Objects.equals(this.maxRateRise, value)) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                value,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * Integer comparison uses Objects.equals rather than ==, so the short-circuit works for every
     * count and not only for the small values the Integer cache shares. Negative counts are
     * accepted, since nothing here limits the range.
     */
    public final ImmutableLdWaveform withPulsesBefore(int value) {
        @Nullable Integer newValue = value;
        if (Objects.equals(this.pulsesBefore, newValue)) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                newValue,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * An empty Optional sets pulsesBefore to null, which getPulsesBefore then reports as empty.
     */
    public final ImmutableLdWaveform withPulsesBefore(Optional<Integer> optional) {
        @Nullable Integer value = optional.orElse(null);
        if (Objects.equals(this.pulsesBefore, value)) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                value,
                this.pulsesAfter,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * Independent of pulsesBefore: the two counts are stored and compared separately.
     */
    public final ImmutableLdWaveform withPulsesAfter(int value) {
        @Nullable Integer newValue = value;
        if (Objects.equals(this.pulsesAfter, newValue)) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                newValue,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    public final ImmutableLdWaveform withPulsesAfter(Optional<Integer> optional) {
        @Nullable Integer value = optional.orElse(null);
        if (Objects.equals(this.pulsesAfter, value)) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                value,
                this.waveformTimeBefore,
                this.waveformTimeAfter);
    }

    /**
     * As with the other DeltaNanos with-methods, a null argument throws before any comparison or
     * allocation. On success, only the tenth constructor argument differs.
     */
    public final ImmutableLdWaveform withWaveformTimeBefore(DeltaNanos value) {
        @Nullable
        DeltaNanos newValue = Objects.requireNonNull(value, "waveformTimeBefore");
        if (this.waveformTimeBefore == newValue) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                newValue,
                this.waveformTimeAfter);
    }

    public final ImmutableLdWaveform withWaveformTimeBefore(Optional<? extends DeltaNanos> optional) {
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.waveformTimeBefore == value) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                value,
                this.waveformTimeAfter);
    }

    /**
     * This is the last constructor argument; the copy keeps waveformTimeBefore and every other
     * field from this instance.
     */
    public final ImmutableLdWaveform withWaveformTimeAfter(DeltaNanos value) {
        @Nullable
        DeltaNanos newValue = Objects.requireNonNull(value, "waveformTimeAfter");
        if (this.waveformTimeAfter == newValue) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                newValue);
    }

    /**
     * An empty Optional clears waveformTimeAfter. Reference equality decides the short-circuit, so
     * Optional.of(sameObject) returns this.
     */
    public final ImmutableLdWaveform withWaveformTimeAfter(Optional<? extends DeltaNanos> optional) {
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.waveformTimeAfter == value) {
            return this;
        }
        return new ImmutableLdWaveform(
                this.bipolarity,
                this.peakToZero,
                this.peakToPeak,
                this.riseTime,
                this.riseTime1090,
                this.riseTime5090,
                this.maxRateRise,
                this.pulsesBefore,
                this.pulsesAfter,
                this.waveformTimeBefore,
                value);
    }

    @Override
    public boolean equals(@Nullable Object another) {
        // The identity check comes first, so comparing an instance with itself skips the
        // field-by-field walk.
        if (this == another) {
            return true;
        }
        // The instanceof test also rejects null. It also means an LdWaveform of another
        // implementing class never equals this one, even if all its getters agree; pass such an
        // object through copyOf to compare by value.
        return another instanceof ImmutableLdWaveform && equalTo((ImmutableLdWaveform) another);
    }

    /**
     * Unlike the reference checks in the DeltaNanos with-methods, this compares DeltaNanos values
     * with their own equals, and null on both sides matches. So an instance and a copy made with
     * an equal but distinct DeltaNanos compare equal, and Float fields follow Float.equals, under
     * which NaN equals NaN.
     */
    private boolean equalTo(ImmutableLdWaveform another) {
        return Objects.equals(this.bipolarity, another.bipolarity)
                && Objects.equals(this.peakToZero, another.peakToZero)
                && Objects.equals(this.peakToPeak, another.peakToPeak)
                && Objects.equals(this.riseTime, another.riseTime)
                && Objects.equals(this.riseTime1090, another.riseTime1090)
                && Objects.equals(this.riseTime5090, another.riseTime5090)
                && Objects.equals(this.maxRateRise, another.maxRateRise)
                && Objects.equals(this.pulsesBefore, another.pulsesBefore)
                && Objects.equals(this.pulsesAfter, another.pulsesAfter)
                && Objects.equals(this.waveformTimeBefore, another.waveformTimeBefore)
                && Objects.equals(this.waveformTimeAfter, another.waveformTimeAfter);
    }

    @Override
    public int hashCode() {
        // Starts from 5381 and, for each field in declaration order, computes h = h * 33 +
        // fieldHash, since h + (h << 5) is h * 33. Int overflow simply wraps. With every field
        // null each hash is 0, so the first step gives 5381 * 33 = 177573, and each later step
        // multiplies by 33 again.
        int h = 5381;
        h += (h << 5) + Objects.hashCode(this.bipolarity);
        h += (h << 5) + Objects.hashCode(this.peakToZero);
        h += (h << 5) + Objects.hashCode(this.peakToPeak);
        h += (h << 5) + Objects.hashCode(this.riseTime);
        h += (h << 5) + Objects.hashCode(this.riseTime1090);
        h += (h << 5) + Objects.hashCode(this.riseTime5090);
        h += (h << 5) + Objects.hashCode(this.maxRateRise);
        h += (h << 5) + Objects.hashCode(this.pulsesBefore);
        h += (h << 5) + Objects.hashCode(this.pulsesAfter);
        h += (h << 5) + Objects.hashCode(this.waveformTimeBefore);
        h += (h << 5) + Objects.hashCode(this.waveformTimeAfter);
        // The hash uses exactly the fields that equalTo compares, so it stays consistent with
        // equals as long as each field's own hashCode agrees with its equals. Adding a field means
        // updating equalTo, hashCode and toString together.
        return h;
    }

    @Override
    public String toString() {
        // The prefix "LdWaveform{" is 11 characters long, which is the threshold the checks below
        // use to tell whether any entry has been appended yet.
        StringBuilder builder = new StringBuilder("LdWaveform{");
        // The first field needs no separator, because nothing can come before it.
        if (this.bipolarity != null) {
            builder.append("bipolarity=").append(this.bipolarity);
        }
        if (this.peakToZero != null) {
            // A length above 11 means an earlier entry is already there, so a comma goes first.
            // For example, with only peakToPeak and pulsesAfter = 3 set, the output is
            // LdWaveform{peakToPeak=<its toString>, pulsesAfter=3} with no leading comma. With
            // nothing set, it is LdWaveform{}.
            if (builder.length() > 11) builder.append(", ");
            builder.append("peakToZero=").append(this.peakToZero);
        }
        if (this.peakToPeak != null) {
            if (builder.length() > 11) builder.append(", ");
            builder.append("peakToPeak=").append(this.peakToPeak);
        }
        if (this.riseTime != null) {
            if (builder.length() > 11) builder.append(", ");
            builder.append("riseTime=").append(this.riseTime);
        }
        if (this.riseTime1090 != null) {
            if (builder.length() > 11) builder.append(", ");
            builder.append("riseTime1090=").append(this.riseTime1090);
        }
        if (this.riseTime5090 != null) {
            if (builder.length() > 11) builder.append(", ");
            builder.append("riseTime5090=").append(this.riseTime5090);
        }
        if (this.maxRateRise != null) {
            if (builder.length() > 11) builder.append(", ");
            builder.append("maxRateRise=").append(this.maxRateRise);
        }
        if (this.pulsesBefore != null) {
            if (builder.length() > 11) builder.append(", ");
            builder.append("pulsesBefore=").append(this.pulsesBefore);
        }
        if (this.pulsesAfter != null) {
            if (builder.length() > 11) builder.append(", ");
            builder.append("pulsesAfter=").append(this.pulsesAfter);
        }
        if (this.waveformTimeBefore != null) {
            if (builder.length() > 11) builder.append(", ");
            builder.append("waveformTimeBefore=").append(this.waveformTimeBefore);
        }
        if (this.waveformTimeAfter != null) {
            if (builder.length() > 11) builder.append(", ");
            builder.append("waveformTimeAfter=").append(this.waveformTimeAfter);
        }
        // Closes the brace whether or not any field was written.
        return builder.append("}").toString();
    }

    /**
     * Returns the argument itself when it is already an ImmutableLdWaveform, since that state
     * cannot change. Any other LdWaveform is read once through its getters into a new instance,
     * capturing what they return at the time of the call. A null argument fails inside
     * Builder.from with the message "instance".
     */
    public static ImmutableLdWaveform copyOf(LdWaveform instance) {
        if (instance instanceof ImmutableLdWaveform) {
            return (ImmutableLdWaveform) instance;
        }
        return ImmutableLdWaveform.builder().from(instance).build();
    }

    /**
     * Each call returns a fresh, empty builder. Building it without setting anything yields an
     * instance whose getters all return empty.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A mutable staging area for the eleven fields. It is marked NotThreadSafe, so one builder
     * should be confined to one thread. Setters return this for chaining, and a later call for the
     * same field overwrites the earlier one.
     */
    @NotThreadSafe
    public static final class Builder {
        /**
         * Builder fields start as null, meaning absent, and stay that way unless a setter or from
         * assigns them.
         */
        private @Nullable Float bipolarity;
        private @Nullable DeltaNanos peakToZero;
        private @Nullable DeltaNanos peakToPeak;
        private @Nullable DeltaNanos riseTime;
        private @Nullable DeltaNanos riseTime1090;
        private @Nullable DeltaNanos riseTime5090;
        private @Nullable Float maxRateRise;
        private @Nullable Integer pulsesBefore;
        private @Nullable Integer pulsesAfter;
        private @Nullable DeltaNanos waveformTimeBefore;
        private @Nullable DeltaNanos waveformTimeAfter;

        /**
         * Private, so builders are obtained only through ImmutableLdWaveform.builder().
         */
        private Builder() {}

        /**
         * Copies only present values. A field the source reports as empty is left as it is in the
         * builder rather than cleared, so calling from after setting some fields overlays the
         * source's present values and keeps the rest. With several sources, calls apply in order
         * and the last present value wins.
         */
        public final Builder from(LdWaveform instance) {
            // Fails fast with a message naming the parameter, before any getter is called.
            Objects.requireNonNull(instance, "instance");
            Optional<Float> bipolarityOptional = instance.getBipolarity();
            // Passes the Optional itself to the Optional overload, which unwraps it. The isPresent
            // guard is what keeps an empty source value from nulling an earlier setting.
            if (bipolarityOptional.isPresent()) {
                bipolarity(bipolarityOptional);
            }
            Optional<DeltaNanos> peakToZeroOptional = instance.getPeakToZero();
            if (peakToZeroOptional.isPresent()) {
                peakToZero(peakToZeroOptional);
            }
            Optional<DeltaNanos> peakToPeakOptional = instance.getPeakToPeak();
            if (peakToPeakOptional.isPresent()) {
                peakToPeak(peakToPeakOptional);
            }
            Optional<DeltaNanos> riseTimeOptional = instance.getRiseTime();
            if (riseTimeOptional.isPresent()) {
                riseTime(riseTimeOptional);
            }
            Optional<DeltaNanos> riseTime1090Optional = instance.getRiseTime1090();
            if (riseTime1090Optional.isPresent()) {
                riseTime1090(riseTime1090Optional);
            }
            Optional<DeltaNanos> riseTime5090Optional = instance.getRiseTime5090();
            if (riseTime5090Optional.isPresent()) {
                riseTime5090(riseTime5090Optional);
            }
            Optional<Float> maxRateRiseOptional = instance.getMaxRateRise();
            if (maxRateRiseOptional.isPresent()) {
                maxRateRise(maxRateRiseOptional);
            }
            Optional<Integer> pulsesBeforeOptional = instance.getPulsesBefore();
            if (pulsesBeforeOptional.isPresent()) {
                pulsesBefore(pulsesBeforeOptional);
            }
            Optional<Integer> pulsesAfterOptional = instance.getPulsesAfter();
            if (pulsesAfterOptional.isPresent()) {
                pulsesAfter(pulsesAfterOptional);
            }
            Optional<DeltaNanos> waveformTimeBeforeOptional = instance.getWaveformTimeBefore();
            if (waveformTimeBeforeOptional.isPresent()) {
                waveformTimeBefore(waveformTimeBeforeOptional);
            }
            Optional<DeltaNanos> waveformTimeAfterOptional = instance.getWaveformTimeAfter();
            if (waveformTimeAfterOptional.isPresent()) {
                waveformTimeAfter(waveformTimeAfterOptional);
            }
            return this;
        }

        /**
         * The primitive parameter guarantees a value, so this setter cannot make the field absent;
         * use the Optional overload for that.
         */
        public final Builder bipolarity(float bipolarity) {
            this.bipolarity = bipolarity;
            return this;
        }

        /**
         * An empty Optional clears any earlier bipolarity. A null Optional throws
         * NullPointerException from orElse.
         */
        public final Builder bipolarity(Optional<Float> bipolarity) {
            this.bipolarity = bipolarity.orElse(null);
            return this;
        }

        /**
         * The DeltaNanos setters reject null when called, so a missing value surfaces here rather
         * than at build time.
         */
        public final Builder peakToZero(DeltaNanos peakToZero) {
            this.peakToZero = Objects.requireNonNull(peakToZero, "peakToZero");
            return this;
        }

        /**
         * Of the two peakToZero setters, only this overload can set the field back to absent.
         */
        public final Builder peakToZero(Optional<? extends DeltaNanos> peakToZero) {
            this.peakToZero = peakToZero.orElse(null);
            return this;
        }

        public final Builder peakToPeak(DeltaNanos peakToPeak) {
            this.peakToPeak = Objects.requireNonNull(peakToPeak, "peakToPeak");
            return this;
        }

        public final Builder peakToPeak(Optional<? extends DeltaNanos> peakToPeak) {
            this.peakToPeak = peakToPeak.orElse(null);
            return this;
        }

        public final Builder riseTime(DeltaNanos riseTime) {
            this.riseTime = Objects.requireNonNull(riseTime, "riseTime");
            return this;
        }

        public final Builder riseTime(Optional<? extends DeltaNanos> riseTime) {
            this.riseTime = riseTime.orElse(null);
            return this;
        }

        public final Builder riseTime1090(DeltaNanos riseTime1090) {
            this.riseTime1090 = Objects.requireNonNull(riseTime1090, "riseTime1090");
            return this;
        }

        public final Builder riseTime1090(Optional<? extends DeltaNanos> riseTime1090) {
            this.riseTime1090 = riseTime1090.orElse(null);
            return this;
        }

        public final Builder riseTime5090(DeltaNanos riseTime5090) {
            this.riseTime5090 = Objects.requireNonNull(riseTime5090, "riseTime5090");
            return this;
        }

        public final Builder riseTime5090(Optional<? extends DeltaNanos> riseTime5090) {
            this.riseTime5090 = riseTime5090.orElse(null);
            return this;
        }

        /**
         * Stores any float, including NaN and the infinities; no range is enforced.
         */
        public final Builder maxRateRise(float maxRateRise) {
            this.maxRateRise = maxRateRise;
            return this;
        }

        public final Builder maxRateRise(Optional<Float> maxRateRise) {
            this.maxRateRise = maxRateRise.orElse(null);
            return this;
        }

        /**
         * Accepts any int, including zero and negative values.
         */
        public final Builder pulsesBefore(int pulsesBefore) {
            this.pulsesBefore = pulsesBefore;
            return this;
        }

        public final Builder pulsesBefore(Optional<Integer> pulsesBefore) {
            this.pulsesBefore = pulsesBefore.orElse(null);
            return this;
        }

        public final Builder pulsesAfter(int pulsesAfter) {
            this.pulsesAfter = pulsesAfter;
            return this;
        }

        public final Builder pulsesAfter(Optional<Integer> pulsesAfter) {
            this.pulsesAfter = pulsesAfter.orElse(null);
            return this;
        }

        /**
         * Like the other DeltaNanos setters, throws with the field name as the message when given
         * null.
         */
        public final Builder waveformTimeBefore(DeltaNanos waveformTimeBefore) {
            this.waveformTimeBefore = Objects.requireNonNull(waveformTimeBefore, "waveformTimeBefore");
            return this;
        }

        public final Builder waveformTimeBefore(Optional<? extends DeltaNanos> waveformTimeBefore) {
            this.waveformTimeBefore = waveformTimeBefore.orElse(null);
            return this;
        }

        public final Builder waveformTimeAfter(DeltaNanos waveformTimeAfter) {
            this.waveformTimeAfter = Objects.requireNonNull(waveformTimeAfter, "waveformTimeAfter");
            return this;
        }

        /**
         * An empty Optional clears waveformTimeAfter, matching the other Optional overloads.
         */
        public final Builder waveformTimeAfter(Optional<? extends DeltaNanos> waveformTimeAfter) {
            this.waveformTimeAfter = waveformTimeAfter.orElse(null);
            return this;
        }

        /**
         * Never fails: every field may be null, so there is no required-field check. The builder
         * is not reset afterwards, so repeated calls produce separate but equal instances, and
         * setters called between builds affect only later ones.
         */
        public ImmutableLdWaveform build() {
            return new ImmutableLdWaveform(
                    this.bipolarity,
                    this.peakToZero,
                    this.peakToPeak,
                    this.riseTime,
                    this.riseTime1090,
                    this.riseTime5090,
                    this.maxRateRise,
                    this.pulsesBefore,
                    this.pulsesAfter,
                    this.waveformTimeBefore,
                    this.waveformTimeAfter);
        }
    }
}

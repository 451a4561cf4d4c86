package com.landetia.ltg.common.calc.grid.entries.util.warning;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type for one warning period: a start time plus a duration. Both are always non-null,
 * because the builder and the withers check them. Two instances are equal when both attributes are
 * equal.
 */
@ParametersAreNonnullByDefault
@Immutable
final public class ImmutableWarningPeriod implements WarningPeriod {
    private final TimeNanos startTime;
    private final DeltaNanos duration;

    /**
     * Private and unchecked. Every caller (the builder and the withers) has already rejected
     * nulls.
     */
    private ImmutableWarningPeriod(TimeNanos startTime, DeltaNanos duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public TimeNanos getStartTime() {
        return startTime;
    }

    @Override
    public DeltaNanos getDuration() {
        return duration;
    }

    /**
     * @param value A new value for startTime
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableWarningPeriod withStartTime(TimeNanos value) {
        // Compares references, not equals(). Passing the current object returns this without
        // allocating. An equal but distinct object still produces a new instance. Passing null
        // falls through to requireNonNull and throws.
        if (this.startTime == value) return this;
        TimeNanos newValue = Objects.requireNonNull(value, "startTime");
        return new ImmutableWarningPeriod(newValue, this.duration);
    }

    /**
     * @param value A new value for duration
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableWarningPeriod withDuration(DeltaNanos value) {
        // Same rules as withStartTime: the reference check comes first, then the null check.
        if (this.duration == value) return this;
        DeltaNanos newValue = Objects.requireNonNull(value, "duration");
        return new ImmutableWarningPeriod(this.startTime, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableWarningPeriod} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableWarningPeriod
            && equalTo((ImmutableWarningPeriod) another);
    }

    private boolean equalTo(ImmutableWarningPeriod another) {
        return startTime.equals(another.startTime)
            && duration.equals(another.duration);
    }

    /**
     * Computes a hash code from attributes: {@code startTime}, {@code duration}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Each step computes h = 33 * h + attributeHash, and int overflow simply wraps. For
        // example, the first step gives 5381 * 33 = 177573, plus startTime.hashCode(). Any
        // attribute used in equalTo must also be mixed in here.
        int h = 5381;
        h += (h << 5) + startTime.hashCode();
        h += (h << 5) + duration.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code WarningPeriod} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "WarningPeriod{"
            + "startTime=" + startTime
            + ", duration=" + duration
            + "}";
    }

    /**
     * Creates an immutable copy of a {@link WarningPeriod} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable WarningPeriod instance
     */
    public static ImmutableWarningPeriod copyOf(WarningPeriod instance) {
        // Returns the very same instance, not a copy. Any other implementation is read through its
        // accessors, so a null accessor result throws in the builder.
        if (instance instanceof ImmutableWarningPeriod) {
            return (ImmutableWarningPeriod) instance;
        }
        return ImmutableWarningPeriod.builder()
            .from(instance)
            .build();
    }

    /**
     * Creates a builder for {@link ImmutableWarningPeriod ImmutableWarningPeriod}.
     * <pre>
     * ImmutableWarningPeriod.builder()
     *    .startTime(TimeNanos) // required {@link WarningPeriod#getStartTime() startTime}
     *    .duration(DeltaNanos) // required {@link WarningPeriod#getDuration() duration}
     *    .build();
     * </pre>
     * @return A new ImmutableWarningPeriod builder
     */
    public static ImmutableWarningPeriod.Builder builder() {
        return new ImmutableWarningPeriod.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableWarningPeriod ImmutableWarningPeriod}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    @SuppressWarnings("ImmutablesStyle")
    public static final class Builder {
        /**
         * Each required attribute owns one bit, and setting it clears that bit. The starting value
         * 0x3 marks both attributes as missing, and build() accepts only 0.
         */
        private static final long INIT_BIT_START_TIME = 0x1L;
        private static final long INIT_BIT_DURATION = 0x2L;
        private long initBits = 0x3L;

        private @Nullable TimeNanos startTime;
        private @Nullable DeltaNanos duration;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code WarningPeriod} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(WarningPeriod instance) {
            // Checked first so that a null instance fails with the name "instance", not inside an
            // accessor call.
            Objects.requireNonNull(instance, "instance");
            startTime(instance.getStartTime());
            duration(instance.getDuration());
            return this;
        }

        /**
         * Initializes the value for the {@link WarningPeriod#getStartTime() startTime} attribute.
         * @param startTime The value for startTime 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder startTime(TimeNanos startTime) {
            // Setting an attribute again keeps its bit cleared, and the last value wins.
            this.startTime = Objects.requireNonNull(startTime, "startTime");
            initBits &= ~INIT_BIT_START_TIME;
            return this;
        }

        /**
         * Initializes the value for the {@link WarningPeriod#getDuration() duration} attribute.
         * @param duration The value for duration 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder duration(DeltaNanos duration) {
            this.duration = Objects.requireNonNull(duration, "duration");
            initBits &= ~INIT_BIT_DURATION;
            return this;
        }

        /**
         * Builds a new {@link ImmutableWarningPeriod ImmutableWarningPeriod}.
         * @return An immutable instance of WarningPeriod
         * @throws IllegalStateException if any required attributes are missing
         */
        public ImmutableWarningPeriod build() {
            // Fails instead of building with a null field. For example, if only startTime was set,
            // initBits is 0x2 and the message ends with "[duration]".
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableWarningPeriod(startTime, duration);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            // Missing names are always listed in the same order: startTime, then duration.
            if ((initBits & INIT_BIT_START_TIME) != 0) attributes.add("startTime");
            if ((initBits & INIT_BIT_DURATION) != 0) attributes.add("duration");
            return "Cannot build WarningPeriod, some of required attributes are not set " + attributes;
        }
    }
}

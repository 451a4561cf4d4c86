package com.landetia.ltg.common.calc.grid.entries.util.warning;

import com.landetia.ltg.common.dto.units.DeltaNanos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link WarningAnalysisStatsConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableWarningAnalysisStatsConfig.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableWarningAnalysisStatsConfig implements WarningAnalysisStatsConfig {
    /**
     * minLeadTime and warningDurationPercentiles are non-null after construction. The array is
     * never written to after it is stored, and callers only ever get clones.
     */
    private final DeltaNanos minLeadTime;
    private final int numWarningDurationSteps;
    private final double[] warningDurationPercentiles;

    /**
     * Same order as the config class: explicit values go into the shim, then all three are read
     * through it so unset ones take the interface defaults. For the int, a set-bit decides instead
     * of null.
     */
    private ImmutableWarningAnalysisStatsConfig(final Builder builder) {
        if (builder.minLeadTime != null) 
            initShim.minLeadTime(builder.minLeadTime);
        if (builder.numWarningDurationStepsIsSet()) 
            initShim.numWarningDurationSteps(builder.numWarningDurationSteps);
        if (builder.warningDurationPercentiles != null) 
            initShim.warningDurationPercentiles(builder.warningDurationPercentiles);
        this.minLeadTime = initShim.getMinLeadTime();
        this.numWarningDurationSteps = initShim.getNumWarningDurationSteps();
        this.warningDurationPercentiles = initShim.getWarningDurationPercentiles();
        // Must follow all field assignments; after this the getters read the final fields.
        this.initShim = null;
    }

    /**
     * Used by the with* methods. The array passed in is either shared with an existing instance or
     * a fresh clone. No code here writes into it.
     */
    private ImmutableWarningAnalysisStatsConfig(final DeltaNanos minLeadTime, final int numWarningDurationSteps, final double[] warningDurationPercentiles) {
        this.minLeadTime = minLeadTime;
        this.numWarningDurationSteps = numWarningDurationSteps;
        this.warningDurationPercentiles = warningDurationPercentiles;
        this.initShim = null;
    }

    private static final int STAGE_INITIALIZING = -1;
    private static final int STAGE_UNINITIALIZED = 0;
    private static final int STAGE_INITIALIZED = 1;
    /**
     * Non-null only while the constructor runs; once it is cleared, the getters read the fields.
     */
    private transient volatile InitShim initShim = new InitShim();

    private final class InitShim {
        private DeltaNanos minLeadTime;
        private int minLeadTimeBuildStage = STAGE_UNINITIALIZED;

        DeltaNanos getMinLeadTime() {
            if (minLeadTimeBuildStage == STAGE_INITIALIZING) 
                throw new IllegalStateException(formatInitCycleMessage());
            if (minLeadTimeBuildStage == STAGE_UNINITIALIZED) {
                minLeadTimeBuildStage = STAGE_INITIALIZING;
                this.minLeadTime = Objects.requireNonNull(getMinLeadTimeInitialize(), "minLeadTime");
                minLeadTimeBuildStage = STAGE_INITIALIZED;
            }
            return this.minLeadTime;
        }

        void minLeadTime(final DeltaNanos minLeadTime) {
            this.minLeadTime = minLeadTime;
            minLeadTimeBuildStage = STAGE_INITIALIZED;
        }

        private int numWarningDurationSteps;
        private int numWarningDurationStepsBuildStage = STAGE_UNINITIALIZED;

        int getNumWarningDurationSteps() {
            if (numWarningDurationStepsBuildStage == STAGE_INITIALIZING) 
                throw new IllegalStateException(formatInitCycleMessage());
            if (numWarningDurationStepsBuildStage == STAGE_UNINITIALIZED) {
                numWarningDurationStepsBuildStage = STAGE_INITIALIZING;
                // A primitive cannot be null, so unlike the other attributes there is no
                // requireNonNull check.
                this.numWarningDurationSteps = getNumWarningDurationStepsInitialize();
                numWarningDurationStepsBuildStage = STAGE_INITIALIZED;
            }
            return this.numWarningDurationSteps;
        }

        void numWarningDurationSteps(final int numWarningDurationSteps) {
            this.numWarningDurationSteps = numWarningDurationSteps;
            numWarningDurationStepsBuildStage = STAGE_INITIALIZED;
        }

        private double[] warningDurationPercentiles;
        private int warningDurationPercentilesBuildStage = STAGE_UNINITIALIZED;

        double[] getWarningDurationPercentiles() {
            if (warningDurationPercentilesBuildStage == STAGE_INITIALIZING) 
                throw new IllegalStateException(formatInitCycleMessage());
            if (warningDurationPercentilesBuildStage == STAGE_UNINITIALIZED) {
                warningDurationPercentilesBuildStage = STAGE_INITIALIZING;
                // The default's array is cloned so later changes to the returned array do not
                // reach this instance. A null default throws NullPointerException from clone.
                this.warningDurationPercentiles = getWarningDurationPercentilesInitialize().clone();
                warningDurationPercentilesBuildStage = STAGE_INITIALIZED;
            }
            return this.warningDurationPercentiles;
        }

        /**
         * Stores the builder's array without cloning. The builder already holds its own clone and
         * only ever replaces that reference, never writing into it.
         */
        void warningDurationPercentiles(final double[] warningDurationPercentiles) {
            this.warningDurationPercentiles = warningDurationPercentiles;
            warningDurationPercentilesBuildStage = STAGE_INITIALIZED;
        }

        private String formatInitCycleMessage() {
            final java.util.List<String> attributes = new ArrayList<>();
            if (minLeadTimeBuildStage == STAGE_INITIALIZING) 
                attributes.add("minLeadTime");
            if (numWarningDurationStepsBuildStage == STAGE_INITIALIZING) 
                attributes.add("numWarningDurationSteps");
            if (warningDurationPercentilesBuildStage == STAGE_INITIALIZING) 
                attributes.add("warningDurationPercentiles");
            return "Cannot build WarningAnalysisStatsConfig, attribute initializers form cycle" + attributes;
        }
    }

    private DeltaNanos getMinLeadTimeInitialize() {
        return WarningAnalysisStatsConfig.super.getMinLeadTime();
    }

    private int getNumWarningDurationStepsInitialize() {
        return WarningAnalysisStatsConfig.super.getNumWarningDurationSteps();
    }

    /**
     * Calls the interface's default body directly; the override would lead back into the shim.
     */
    private double[] getWarningDurationPercentilesInitialize() {
        return WarningAnalysisStatsConfig.super.getWarningDurationPercentiles();
    }

    /**
     * @return the {@code minLeadTime} attribute
     */
    @Override
    public DeltaNanos getMinLeadTime() {
        final InitShim shim = this.initShim;
        return shim != null
            ? shim.getMinLeadTime()
            : this.minLeadTime;
    }

    /**
     * @return the {@code numWarningDurationSteps} attribute
     */
    @Override
    public int getNumWarningDurationSteps() {
        final InitShim shim = this.initShim;
        return shim != null
            ? shim.getNumWarningDurationSteps()
            : this.numWarningDurationSteps;
    }

    /**
     * @return a copy of the {@code warningDurationPercentiles} attribute
     */
    @Override
    public double[] getWarningDurationPercentiles() {
        final InitShim shim = this.initShim;
        return shim != null
            ? shim.getWarningDurationPercentiles().clone()
            : this.warningDurationPercentiles.clone();
    }

    /**
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableWarningAnalysisStatsConfig withMinLeadTime(final DeltaNanos value) {
        // The identity check runs before requireNonNull, and the field is never null, so passing
        // null always throws.
        if (this.minLeadTime == value) return this;
        final DeltaNanos newValue = Objects.requireNonNull(value, "minLeadTime");
        return new ImmutableWarningAnalysisStatsConfig(newValue, this.numWarningDurationSteps, this.warningDurationPercentiles);
    }

    /**
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableWarningAnalysisStatsConfig withNumWarningDurationSteps(final int value) {
        // Compared by value, so passing the current number returns this.
        if (this.numWarningDurationSteps == value) return this;
        return new ImmutableWarningAnalysisStatsConfig(this.minLeadTime, value, this.warningDurationPercentiles);
    }

    /**
     * Copy the current immutable object by replacing the {@link WarningAnalysisStatsConfig#getWarningDurationPercentiles()
     * warningDurationPercentiles} array with the specified array.
     *
     * @param elements The elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableWarningAnalysisStatsConfig withWarningDurationPercentiles(final double... elements) {
        // No identity shortcut: this always returns a new instance holding a private clone. A null
        // array throws NullPointerException here.
        final double[] newValue = elements.clone();
        return new ImmutableWarningAnalysisStatsConfig(this.minLeadTime, this.numWarningDurationSteps, newValue);
    }

    /**
     * Check if the object is equal to this.
     *
     * @param another The objects to be compared
     * @return {@code true} if the specified object is equal to this
     */
    @Override
    public boolean equals(@Nullable final Object another) {
        if (this == another) return true;
        return another instanceof ImmutableWarningAnalysisStatsConfig
            && equalTo((ImmutableWarningAnalysisStatsConfig) another);
    }

    private boolean equalTo(final ImmutableWarningAnalysisStatsConfig another) {
        // Arrays.equals compares doubles by bit pattern, so NaN equals NaN while 0.0 and -0.0
        // differ. Arrays.hashCode in hashCode follows the same rule, which keeps the two
        // consistent.
        return minLeadTime.equals(another.minLeadTime)
            && numWarningDurationSteps == another.numWarningDurationSteps
            && Arrays.equals(warningDurationPercentiles, another.warningDurationPercentiles);
    }

    /**
     * Compute hash code based on the values of the fields
     *
     * @return The calculated value of hash code
     */
    @Override
    public int hashCode() {
        // Each step computes h = h * 33 + value and wraps on overflow; numWarningDurationSteps is
        // added as its raw int value.
        int h = 5381;
        h += (h << 5) + minLeadTime.hashCode();
        h += (h << 5) + numWarningDurationSteps;
        h += (h << 5) + Arrays.hashCode(warningDurationPercentiles);
        return h;
    }

    @Override
    public String toString() {
        return "WarningAnalysisStatsConfig{"
            + "minLeadTime=" + minLeadTime
            + ", numWarningDurationSteps=" + numWarningDurationSteps
            + ", warningDurationPercentiles=" + java.util.Arrays.toString(warningDurationPercentiles)
            + "}";
    }

    /**
     * Creates an immutable copy of a {@link WarningAnalysisStatsConfig} value.
     *
     * @param instance The instance to copy
     * @return A copied immutable WarningAnalysisStatsConfig instance
     */
    public static ImmutableWarningAnalysisStatsConfig copyOf(final WarningAnalysisStatsConfig instance) {
        // Returned unchanged when it is already this immutable type.
        if (instance instanceof ImmutableWarningAnalysisStatsConfig) 
            return (ImmutableWarningAnalysisStatsConfig) instance;
        return ImmutableWarningAnalysisStatsConfig.builder()
            .from(instance)
            .build();
    }

    /**
     * Creates a builder for {@link ImmutableWarningAnalysisStatsConfig
     * ImmutableWarningAnalysisStatsConfig}. 
     * <pre>
     * ImmutableWarningAnalysisStatsConfig.builder()
     *    .minLeadTime(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link WarningAnalysisStatsConfig#getMinLeadTime() minLeadTime}
     *    .numWarningDurationSteps(int) // optional {@link WarningAnalysisStatsConfig#getNumWarningDurationSteps() numWarningDurationSteps}
     *    .warningDurationPercentiles(double...) // optional {@link WarningAnalysisStatsConfig#getWarningDurationPercentiles() warningDurationPercentiles}
     *    .build();
     * </pre>
     *
     * @return A new ImmutableWarningAnalysisStatsConfig builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds instances of type {@link ImmutableWarningAnalysisStatsConfig
     * ImmutableWarningAnalysisStatsConfig}. Initialize attributes and then invoke the
     * {@link #build()} method to create an immutable instance.
     *
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder {
        /**
         * An int has no null to mean "unset", so this bit in optBits records that
         * numWarningDurationSteps was set. An explicit 0 is then kept instead of being replaced by
         * the default.
         */
        private static final long OPT_BIT_NUM_WARNING_DURATION_STEPS = 0x1L;

        private long optBits;

        private @Nullable DeltaNanos minLeadTime;
        private int numWarningDurationSteps;
        private @Nullable double[] warningDurationPercentiles;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.calc.grid.entries.util.warning.WarningAnalysisStatsConfig} instance.
         * Attribute values will be replaced with those from the given instance.
         *
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(final WarningAnalysisStatsConfig instance) {
            Objects.requireNonNull(instance, "instance");
            minLeadTime(instance.getMinLeadTime());
            numWarningDurationSteps(instance.getNumWarningDurationSteps());
            // The source getter's result is cloned once more by the setter.
            warningDurationPercentiles(instance.getWarningDurationPercentiles());
            return this;
        }

        /**
         * Initializes the value for the {@link WarningAnalysisStatsConfig#getMinLeadTime()
         * minLeadTime} attribute.
         *
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link WarningAnalysisStatsConfig#getMinLeadTime()
         * minLeadTime}.</em>
         *
         * @param minLeadTime The value for minLeadTime
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder minLeadTime(final DeltaNanos minLeadTime) {
            this.minLeadTime = Objects.requireNonNull(minLeadTime, "minLeadTime");
            return this;
        }

        /**
         * Initializes the value for the {@link WarningAnalysisStatsConfig#getNumWarningDurationSteps()
         * numWarningDurationSteps} attribute.
         *
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link WarningAnalysisStatsConfig#getNumWarningDurationSteps()
         * numWarningDurationSteps}.</em>
         *
         * @param numWarningDurationSteps The value for numWarningDurationSteps
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder numWarningDurationSteps(final int numWarningDurationSteps) {
            this.numWarningDurationSteps = numWarningDurationSteps;
            optBits |= OPT_BIT_NUM_WARNING_DURATION_STEPS;
            return this;
        }

        /**
         * Initializes the array value for the {@link WarningAnalysisStatsConfig#getWarningDurationPercentiles()
         * warningDurationPercentiles} attribute.
         *
         * @param warningDurationPercentiles The elements for warningDurationPercentiles
         * @return {@code this} builder for chained invocation
         */
        public final Builder warningDurationPercentiles(final double... warningDurationPercentiles) {
            // Cloned so later changes to the caller's array do not reach the builder or any built
            // instance. A null array throws NullPointerException.
            this.warningDurationPercentiles = warningDurationPercentiles.clone();
            return this;
        }

        /**
         * Builds a new {@link ImmutableWarningAnalysisStatsConfig ImmutableWarningAnalysisStatsConfig}.
         *
         * @return An immutable instance of WarningAnalysisStatsConfig
         * @throws java.lang.IllegalStateException if attribute initializers form a cycle
         */
        public ImmutableWarningAnalysisStatsConfig build() {
            return new ImmutableWarningAnalysisStatsConfig(this);
        }

        /**
         * True once the setter has been called, even with 0.
         */
        private boolean numWarningDurationStepsIsSet() {
            return (optBits & OPT_BIT_NUM_WARNING_DURATION_STEPS) != 0;
        }
    }
}

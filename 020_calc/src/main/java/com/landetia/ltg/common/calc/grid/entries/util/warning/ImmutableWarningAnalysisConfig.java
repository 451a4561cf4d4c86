package com.landetia.ltg.common.calc.grid.entries.util.warning;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link WarningAnalysisConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableWarningAnalysisConfig.builder()}.
 *
 * @param <T> the type of events
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableWarningAnalysisConfig<T> implements WarningAnalysisConfig<T> {
    /**
     * All four fields are non-null once construction finishes, so equals, hashCode and toString
     * use them without null checks.
     */
    private final WarningAnalysisStatsConfig statsConfig;
    private final DeltaNanos warningHoldTime;
    private final Distance aocRadius;
    private final Predicate<T> aocEventPredicate;

    /**
     * Explicit builder values go into the shim first. Then every attribute is read through the
     * shim, so unset ones fall back to the interface defaults. A default may call other getters on
     * this object. Those calls also go through the shim while it is non-null, so defaults may
     * depend on each other in any order.
     */
    private ImmutableWarningAnalysisConfig(final Builder<T> builder) {
        if (builder.statsConfig != null) 
            initShim.statsConfig(builder.statsConfig);
        if (builder.warningHoldTime != null) 
            initShim.warningHoldTime(builder.warningHoldTime);
        if (builder.aocRadius != null) 
            initShim.aocRadius(builder.aocRadius);
        if (builder.aocEventPredicate != null) 
            initShim.aocEventPredicate(builder.aocEventPredicate);
        this.statsConfig = initShim.getStatsConfig();
        this.warningHoldTime = initShim.getWarningHoldTime();
        this.aocRadius = initShim.getAocRadius();
        this.aocEventPredicate = initShim.getAocEventPredicate();
        // Clearing the shim switches the public getters over to the final fields. It must come
        // last, after all four fields are assigned.
        this.initShim = null;
    }

    /**
     * Used by the with* methods. The values come from a built instance plus one non-null
     * replacement, so no default lookup or cycle check is needed.
     */
    private ImmutableWarningAnalysisConfig(final WarningAnalysisStatsConfig statsConfig, final DeltaNanos warningHoldTime, final Distance aocRadius, final Predicate<T> aocEventPredicate) {
        this.statsConfig = statsConfig;
        this.warningHoldTime = warningHoldTime;
        this.aocRadius = aocRadius;
        this.aocEventPredicate = aocEventPredicate;
        this.initShim = null;
    }

    /**
     * Stages for each attribute. UNINITIALIZED means its default has not been asked for yet.
     * INITIALIZING means the default is being computed, so reaching it again is a cycle.
     * INITIALIZED means the value is fixed.
     */
    private static final int STAGE_INITIALIZING = -1;
    private static final int STAGE_UNINITIALIZED = 0;
    private static final int STAGE_INITIALIZED = 1;
    /**
     * Non-null only while the constructor runs. It is volatile so a getter reads either the live
     * shim or null, and transient so it is not serialized.
     */
    private transient volatile InitShim initShim = new InitShim();

    /**
     * Tracks each attribute on its own. A default that reads another attribute gets that
     * attribute's explicit or default value. A default that comes back to itself fails instead of
     * recursing without end.
     */
    private final class InitShim {
        private WarningAnalysisStatsConfig statsConfig;
        private int statsConfigBuildStage = STAGE_UNINITIALIZED;

        WarningAnalysisStatsConfig getStatsConfig() {
            // Coming back here while this attribute's default is still being computed means a
            // cycle, e.g. a statsConfig default that reads aocRadius, whose default reads
            // statsConfig.
            if (statsConfigBuildStage == STAGE_INITIALIZING) 
                throw new IllegalStateException(formatInitCycleMessage());
            if (statsConfigBuildStage == STAGE_UNINITIALIZED) {
                statsConfigBuildStage = STAGE_INITIALIZING;
                // A default that returns null fails the build with a NullPointerException naming
                // the attribute.
                this.statsConfig = Objects.requireNonNull(getStatsConfigInitialize(), "statsConfig");
                statsConfigBuildStage = STAGE_INITIALIZED;
            }
            return this.statsConfig;
        }

        /**
         * An explicit value skips the default entirely; the builder setters have already rejected
         * null.
         */
        void statsConfig(final WarningAnalysisStatsConfig statsConfig) {
            this.statsConfig = statsConfig;
            statsConfigBuildStage = STAGE_INITIALIZED;
        }

        private DeltaNanos warningHoldTime;
        private int warningHoldTimeBuildStage = STAGE_UNINITIALIZED;

        DeltaNanos getWarningHoldTime() {
            if (warningHoldTimeBuildStage == STAGE_INITIALIZING) 
                throw new IllegalStateException(formatInitCycleMessage());
            if (warningHoldTimeBuildStage == STAGE_UNINITIALIZED) {
                warningHoldTimeBuildStage = STAGE_INITIALIZING;
                this.warningHoldTime = Objects.requireNonNull(getWarningHoldTimeInitialize(), "warningHoldTime");
                warningHoldTimeBuildStage = STAGE_INITIALIZED;
            }
            return this.warningHoldTime;
        }

        void warningHoldTime(final DeltaNanos warningHoldTime) {
            this.warningHoldTime = warningHoldTime;
            warningHoldTimeBuildStage = STAGE_INITIALIZED;
        }

        private Distance aocRadius;
        private int aocRadiusBuildStage = STAGE_UNINITIALIZED;

        Distance getAocRadius() {
            if (aocRadiusBuildStage == STAGE_INITIALIZING) 
                throw new IllegalStateException(formatInitCycleMessage());
            if (aocRadiusBuildStage == STAGE_UNINITIALIZED) {
                aocRadiusBuildStage = STAGE_INITIALIZING;
                this.aocRadius = Objects.requireNonNull(getAocRadiusInitialize(), "aocRadius");
                aocRadiusBuildStage = STAGE_INITIALIZED;
            }
            return this.aocRadius;
        }

        void aocRadius(final Distance aocRadius) {
            this.aocRadius = aocRadius;
            aocRadiusBuildStage = STAGE_INITIALIZED;
        }

        private Predicate<T> aocEventPredicate;
        private int aocEventPredicateBuildStage = STAGE_UNINITIALIZED;

        Predicate<T> getAocEventPredicate() {
            if (aocEventPredicateBuildStage == STAGE_INITIALIZING) 
                throw new IllegalStateException(formatInitCycleMessage());
            if (aocEventPredicateBuildStage == STAGE_UNINITIALIZED) {
                aocEventPredicateBuildStage = STAGE_INITIALIZING;
                this.aocEventPredicate = Objects.requireNonNull(getAocEventPredicateInitialize(), "aocEventPredicate");
                aocEventPredicateBuildStage = STAGE_INITIALIZED;
            }
            return this.aocEventPredicate;
        }

        void aocEventPredicate(final Predicate<T> aocEventPredicate) {
            this.aocEventPredicate = aocEventPredicate;
            aocEventPredicateBuildStage = STAGE_INITIALIZED;
        }

        /**
         * Lists every attribute whose default is still being computed, which is each member of the
         * cycle on the current call path.
         */
        private String formatInitCycleMessage() {
            final java.util.List<String> attributes = new ArrayList<>();
            if (statsConfigBuildStage == STAGE_INITIALIZING) 
                attributes.add("statsConfig");
            if (warningHoldTimeBuildStage == STAGE_INITIALIZING) 
                attributes.add("warningHoldTime");
            if (aocRadiusBuildStage == STAGE_INITIALIZING) 
                attributes.add("aocRadius");
            if (aocEventPredicateBuildStage == STAGE_INITIALIZING) 
                attributes.add("aocEventPredicate");
            return "Cannot build WarningAnalysisConfig, attribute initializers form cycle" + attributes;
        }
    }

    /**
     * Calls the interface's default body directly. Calling getStatsConfig() here would dispatch
     * back to the override and into the shim.
     */
    private WarningAnalysisStatsConfig getStatsConfigInitialize() {
        return WarningAnalysisConfig.super.getStatsConfig();
    }

    private DeltaNanos getWarningHoldTimeInitialize() {
        return WarningAnalysisConfig.super.getWarningHoldTime();
    }

    private Distance getAocRadiusInitialize() {
        return WarningAnalysisConfig.super.getAocRadius();
    }

    private Predicate<T> getAocEventPredicateInitialize() {
        return WarningAnalysisConfig.super.getAocEventPredicate();
    }

    /**
     * @return the {@code statsConfig} attribute
     */
    @Override
    public WarningAnalysisStatsConfig getStatsConfig() {
        // Reads the volatile field once so the null check and the call use the same shim.
        final InitShim shim = this.initShim;
        return shim != null
            ? shim.getStatsConfig()
            : this.statsConfig;
    }

    /**
     * @return the {@code warningHoldTime} attribute
     */
    @Override
    public DeltaNanos getWarningHoldTime() {
        final InitShim shim = this.initShim;
        return shim != null
            ? shim.getWarningHoldTime()
            : this.warningHoldTime;
    }

    /**
     * @return the {@code aocRadius} attribute
     */
    @Override
    public Distance getAocRadius() {
        final InitShim shim = this.initShim;
        return shim != null
            ? shim.getAocRadius()
            : this.aocRadius;
    }

    /**
     * @return the {@code aocEventPredicate} attribute
     */
    @Override
    public Predicate<T> getAocEventPredicate() {
        final InitShim shim = this.initShim;
        return shim != null
            ? shim.getAocEventPredicate()
            : this.aocEventPredicate;
    }

    /**
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableWarningAnalysisConfig<T> withStatsConfig(final WarningAnalysisStatsConfig value) {
        // The same reference returns this without allocating; an equal but distinct value still
        // gives a new instance. The identity check runs before requireNonNull, and the field is
        // never null, so passing null always throws.
        if (this.statsConfig == value) return this;
        final WarningAnalysisStatsConfig newValue = Objects.requireNonNull(value, "statsConfig");
        return new ImmutableWarningAnalysisConfig<T>(newValue, this.warningHoldTime, this.aocRadius, this.aocEventPredicate);
    }

    /**
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableWarningAnalysisConfig<T> withWarningHoldTime(final DeltaNanos value) {
        if (this.warningHoldTime == value) return this;
        final DeltaNanos newValue = Objects.requireNonNull(value, "warningHoldTime");
        return new ImmutableWarningAnalysisConfig<T>(this.statsConfig, newValue, this.aocRadius, this.aocEventPredicate);
    }

    /**
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableWarningAnalysisConfig<T> withAocRadius(final Distance value) {
        if (this.aocRadius == value) return this;
        final Distance newValue = Objects.requireNonNull(value, "aocRadius");
        return new ImmutableWarningAnalysisConfig<T>(this.statsConfig, this.warningHoldTime, newValue, this.aocEventPredicate);
    }

    /**
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableWarningAnalysisConfig<T> withAocEventPredicate(final Predicate<T> value) {
        if (this.aocEventPredicate == value) return this;
        final Predicate<T> newValue = Objects.requireNonNull(value, "aocEventPredicate");
        return new ImmutableWarningAnalysisConfig<T>(this.statsConfig, this.warningHoldTime, this.aocRadius, newValue);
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
        return another instanceof ImmutableWarningAnalysisConfig<?>
            && equalTo((ImmutableWarningAnalysisConfig<?>) another);
    }

    /**
     * No null checks are needed because every field is non-null after construction. The predicate
     * is compared with its own equals, which for a lambda is reference identity. Configs built
     * from separately created lambdas therefore compare unequal.
     */
    private boolean equalTo(final ImmutableWarningAnalysisConfig<?> another) {
        return statsConfig.equals(another.statsConfig)
            && warningHoldTime.equals(another.warningHoldTime)
            && aocRadius.equals(another.aocRadius)
            && aocEventPredicate.equals(another.aocEventPredicate);
    }

    /**
     * Compute hash code based on the values of the fields
     *
     * @return The calculated value of hash code
     */
    @Override
    public int hashCode() {
        // Each step computes h = h * 33 + fieldHash and wraps on int overflow. E.g. starting at
        // 5381 with a statsConfig hash of 7 gives 5381 * 33 + 7 = 177580.
        int h = 5381;
        h += (h << 5) + statsConfig.hashCode();
        h += (h << 5) + warningHoldTime.hashCode();
        h += (h << 5) + aocRadius.hashCode();
        h += (h << 5) + aocEventPredicate.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "WarningAnalysisConfig{"
            + "statsConfig=" + statsConfig
            + ", warningHoldTime=" + warningHoldTime
            + ", aocRadius=" + aocRadius
            + ", aocEventPredicate=" + aocEventPredicate
            + "}";
    }

    /**
     * Creates an immutable copy of a {@link WarningAnalysisConfig} value.
     *
     * @param instance The instance to copy
     * @return A copied immutable WarningAnalysisConfig instance
     */
    @SuppressWarnings("unchecked")
    public static <T> ImmutableWarningAnalysisConfig<T> copyOf(final WarningAnalysisConfig<T> instance) {
        // An instance that is already immutable is returned as is. The cast cannot fail at run
        // time because T is erased.
        if (instance instanceof ImmutableWarningAnalysisConfig<?>) 
            return (ImmutableWarningAnalysisConfig<T>) instance;
        // Other implementations are copied through their getters, so values they compute by
        // default become explicit values here.
        return ImmutableWarningAnalysisConfig.<T>builder()
            .from(instance)
            .build();
    }

    /**
     * Creates a builder for {@link ImmutableWarningAnalysisConfig
     * ImmutableWarningAnalysisConfig}. 
     * <pre>
     * ImmutableWarningAnalysisConfig.&lt;T&gt;builder()
     *    .statsConfig(com.landetia.ltg.common.calc.grid.entries.util.warning.WarningAnalysisStatsConfig) // optional {@link WarningAnalysisConfig#getStatsConfig() statsConfig}
     *    .warningHoldTime(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link WarningAnalysisConfig#getWarningHoldTime() warningHoldTime}
     *    .aocRadius(com.landetia.ltg.common.dto.units.Distance) // optional {@link WarningAnalysisConfig#getAocRadius() aocRadius}
     *    .aocEventPredicate(java.util.function.Predicate&lt;T&gt;) // optional {@link WarningAnalysisConfig#getAocEventPredicate() aocEventPredicate}
     *    .build();
     * </pre>
     *
     * @return A new ImmutableWarningAnalysisConfig builder
     */
    public static <T> Builder<T> builder() {
        return new Builder<T>();
    }

    /**
     * Builds instances of type {@link ImmutableWarningAnalysisConfig
     * ImmutableWarningAnalysisConfig}. Initialize attributes and then invoke the
     * {@link #build()} method to create an immutable instance.
     *
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     *
     * @param <T> the type of events
     */
    @NotThreadSafe
    public static final class Builder<T> {
        /**
         * Null means "not set". The setters reject null, so null never stands for an explicit
         * value, and build() falls back to the interface default.
         */
        private @Nullable WarningAnalysisStatsConfig statsConfig;
        private @Nullable DeltaNanos warningHoldTime;
        private @Nullable Distance aocRadius;
        private @Nullable Predicate<T> aocEventPredicate;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.calc.grid.entries.util.warning.WarningAnalysisConfig<T>} instance.
         * Attribute values will be replaced with those from the given instance.
         *
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> from(final WarningAnalysisConfig<T> instance) {
            // Reads all four getters of the source and replaces anything set earlier on this
            // builder. A getter that returns null fails here.
            Objects.requireNonNull(instance, "instance");
            statsConfig(instance.getStatsConfig());
            warningHoldTime(instance.getWarningHoldTime());
            aocRadius(instance.getAocRadius());
            aocEventPredicate(instance.getAocEventPredicate());
            return this;
        }

        /**
         * Initializes the value for the {@link WarningAnalysisConfig#getStatsConfig()
         * statsConfig} attribute.
         *
         * @param statsConfig The value for statsConfig
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> statsConfig(final WarningAnalysisStatsConfig statsConfig) {
            this.statsConfig = Objects.requireNonNull(statsConfig, "statsConfig");
            return this;
        }

        /**
         * Initializes the value for the {@link WarningAnalysisConfig#getWarningHoldTime()
         * warningHoldTime} attribute.
         *
         * @param warningHoldTime The value for warningHoldTime
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> warningHoldTime(final DeltaNanos warningHoldTime) {
            this.warningHoldTime = Objects.requireNonNull(warningHoldTime, "warningHoldTime");
            return this;
        }

        /**
         * Initializes the value for the {@link WarningAnalysisConfig#getAocRadius()
         * aocRadius} attribute.
         *
         * @param aocRadius The value for aocRadius
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> aocRadius(final Distance aocRadius) {
            this.aocRadius = Objects.requireNonNull(aocRadius, "aocRadius");
            return this;
        }

        /**
         * Initializes the value for the {@link WarningAnalysisConfig#getAocEventPredicate()
         * aocEventPredicate} attribute.
         *
         * @param aocEventPredicate The value for aocEventPredicate
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> aocEventPredicate(final Predicate<T> aocEventPredicate) {
            this.aocEventPredicate = Objects.requireNonNull(aocEventPredicate, "aocEventPredicate");
            return this;
        }

        /**
         * Builds a new {@link ImmutableWarningAnalysisConfig ImmutableWarningAnalysisConfig}.
         *
         * @return An immutable instance of WarningAnalysisConfig
         * @throws java.lang.IllegalStateException if attribute initializers form a cycle
         */
        public ImmutableWarningAnalysisConfig<T> build() {
            // Throws IllegalStateException when defaults form a cycle, and NullPointerException
            // when a default returns null.
            return new ImmutableWarningAnalysisConfig<T>(this);
        }
    }
}

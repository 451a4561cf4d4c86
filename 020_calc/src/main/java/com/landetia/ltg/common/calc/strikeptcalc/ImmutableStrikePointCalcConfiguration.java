package com.landetia.ltg.common.calc.strikeptcalc;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.math.ErrorEllipse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.ToLongFunction;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableStrikePointCalcConfiguration implements StrikePointCalcConfiguration {
    private final ToLongFunction<Ld> idFunction;
    private final boolean isCheckOverlapAllStrokes;
    private final double ellipseScalingFactor;
    private final double ellipseOverlapFractionThreshold;
    private final ErrorEllipse defaultEllipse;
    private final StrikePointDamageInfoConfiguration strikePointDamageInfoConfig;

    /**
     * Explicit builder values go into the shim before any getter runs. A default method that reads
     * another attribute through this object's accessor then sees the builder's value, not that
     * attribute's own default.
     */
    private ImmutableStrikePointCalcConfiguration(Builder builder) {
        // No default exists for this attribute. build() refuses to construct while it is unset, so
        // it is never null here.
        this.strikePointDamageInfoConfig = builder.strikePointDamageInfoConfig;
        // Null means the builder never received a value, so the shim's default applies.
        if (builder.idFunction != null) {
            initShim.idFunction(builder.idFunction);
        }
        if (builder.isCheckOverlapAllStrokesIsSet()) {
            initShim.isCheckOverlapAllStrokes(builder.isCheckOverlapAllStrokes);
        }
        if (builder.ellipseScalingFactorIsSet()) {
            initShim.ellipseScalingFactor(builder.ellipseScalingFactor);
        }
        if (builder.ellipseOverlapFractionThresholdIsSet()) {
            initShim.ellipseOverlapFractionThreshold(builder.ellipseOverlapFractionThreshold);
        }
        if (builder.defaultEllipse != null) {
            initShim.defaultEllipse(builder.defaultEllipse);
        }
        // The order of these calls is free. Each shim getter resolves its own default on demand,
        // including any attribute another default reads.
        this.idFunction = initShim.getIdFunction();
        this.isCheckOverlapAllStrokes = initShim.isCheckOverlapAllStrokes();
        this.ellipseScalingFactor = initShim.getEllipseScalingFactor();
        this.ellipseOverlapFractionThreshold = initShim.getEllipseOverlapFractionThreshold();
        this.defaultEllipse = initShim.getDefaultEllipse();
        // Clearing the shim switches every accessor to the final fields. It must come after all
        // fields are assigned, since accessors read the volatile shim first and only use the
        // fields once it is null.
        this.initShim = null;
    }

    private ImmutableStrikePointCalcConfiguration(
            ToLongFunction<Ld> idFunction,
            boolean isCheckOverlapAllStrokes,
            double ellipseScalingFactor,
            double ellipseOverlapFractionThreshold,
            ErrorEllipse defaultEllipse,
            StrikePointDamageInfoConfiguration strikePointDamageInfoConfig) {
        this.idFunction = idFunction;
        this.isCheckOverlapAllStrokes = isCheckOverlapAllStrokes;
        this.ellipseScalingFactor = ellipseScalingFactor;
        this.ellipseOverlapFractionThreshold = ellipseOverlapFractionThreshold;
        this.defaultEllipse = defaultEllipse;
        this.strikePointDamageInfoConfig = strikePointDamageInfoConfig;
        // Used only by the with-methods. Every value is already resolved and non-null, so no
        // defaults are evaluated and the shim is dropped straight away.
        this.initShim = null;
    }

    /**
     * Per-attribute resolution state. The shim's int fields start at 0, so each attribute begins
     * uninitialized without explicit setup.
     */
    private static final int STAGE_INITIALIZING = -1;
    private static final int STAGE_UNINITIALIZED = 0;
    private static final int STAGE_INITIALIZED = 1;
    // Resolves attribute defaults during construction and detects initializer cycles; cleared once built.
    @SuppressWarnings("Immutable")
    private transient volatile InitShim initShim = new InitShim();

    /**
     * Inner, not static, so it can call this instance's default initializers. It exists only
     * during the first constructor.
     */
    private final class InitShim {
        private ToLongFunction<Ld> idFunction;
        private int idFunctionBuildStage;

        ToLongFunction<Ld> getIdFunction() {
            // Reaching an attribute that is still resolving means its default depends on itself,
            // directly or through other defaults. This throws instead of recursing.
            if (idFunctionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (idFunctionBuildStage == STAGE_UNINITIALIZED) {
                idFunctionBuildStage = STAGE_INITIALIZING;
                // A default initializer returning null fails here with the attribute name, so the
                // field is never null.
                this.idFunction = Objects.requireNonNull(ImmutableStrikePointCalcConfiguration.this.getIdFunctionInitialize(), "idFunction");
                idFunctionBuildStage = STAGE_INITIALIZED;
            }
            return this.idFunction;
        }

        void idFunction(ToLongFunction<Ld> idFunction) {
            this.idFunction = idFunction;
            // Marking an explicit value as initialized means the default initializer for this
            // attribute is never called.
            idFunctionBuildStage = STAGE_INITIALIZED;
        }

        private boolean isCheckOverlapAllStrokes;
        private int isCheckOverlapAllStrokesBuildStage;

        boolean isCheckOverlapAllStrokes() {
            if (isCheckOverlapAllStrokesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (isCheckOverlapAllStrokesBuildStage == STAGE_UNINITIALIZED) {
                isCheckOverlapAllStrokesBuildStage = STAGE_INITIALIZING;
                // A primitive attribute needs no null check; the default is stored as returned.
                this.isCheckOverlapAllStrokes = ImmutableStrikePointCalcConfiguration.this.isCheckOverlapAllStrokesInitialize();
                isCheckOverlapAllStrokesBuildStage = STAGE_INITIALIZED;
            }
            return this.isCheckOverlapAllStrokes;
        }

        void isCheckOverlapAllStrokes(boolean isCheckOverlapAllStrokes) {
            this.isCheckOverlapAllStrokes = isCheckOverlapAllStrokes;
            isCheckOverlapAllStrokesBuildStage = STAGE_INITIALIZED;
        }

        private double ellipseScalingFactor;
        private int ellipseScalingFactorBuildStage;

        double getEllipseScalingFactor() {
            if (ellipseScalingFactorBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (ellipseScalingFactorBuildStage == STAGE_UNINITIALIZED) {
                ellipseScalingFactorBuildStage = STAGE_INITIALIZING;
                this.ellipseScalingFactor = ImmutableStrikePointCalcConfiguration.this.getEllipseScalingFactorInitialize();
                ellipseScalingFactorBuildStage = STAGE_INITIALIZED;
            }
            return this.ellipseScalingFactor;
        }

        void ellipseScalingFactor(double ellipseScalingFactor) {
            this.ellipseScalingFactor = ellipseScalingFactor;
            ellipseScalingFactorBuildStage = STAGE_INITIALIZED;
        }

        private double ellipseOverlapFractionThreshold;
        private int ellipseOverlapFractionThresholdBuildStage;

        double getEllipseOverlapFractionThreshold() {
            if (ellipseOverlapFractionThresholdBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (ellipseOverlapFractionThresholdBuildStage == STAGE_UNINITIALIZED) {
                ellipseOverlapFractionThresholdBuildStage = STAGE_INITIALIZING;
                this.ellipseOverlapFractionThreshold = ImmutableStrikePointCalcConfiguration.this.getEllipseOverlapFractionThresholdInitialize();
                ellipseOverlapFractionThresholdBuildStage = STAGE_INITIALIZED;
            }
            return this.ellipseOverlapFractionThreshold;
        }

        void ellipseOverlapFractionThreshold(double ellipseOverlapFractionThreshold) {
            this.ellipseOverlapFractionThreshold = ellipseOverlapFractionThreshold;
            ellipseOverlapFractionThresholdBuildStage = STAGE_INITIALIZED;
        }

        private ErrorEllipse defaultEllipse;
        private int defaultEllipseBuildStage;

        ErrorEllipse getDefaultEllipse() {
            if (defaultEllipseBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (defaultEllipseBuildStage == STAGE_UNINITIALIZED) {
                defaultEllipseBuildStage = STAGE_INITIALIZING;
                this.defaultEllipse = Objects.requireNonNull(ImmutableStrikePointCalcConfiguration.this.getDefaultEllipseInitialize(), "defaultEllipse");
                defaultEllipseBuildStage = STAGE_INITIALIZED;
            }
            return this.defaultEllipse;
        }

        void defaultEllipse(ErrorEllipse defaultEllipse) {
            this.defaultEllipse = defaultEllipse;
            defaultEllipseBuildStage = STAGE_INITIALIZED;
        }

        /**
         * Lists every attribute caught mid-initialization, e.g. "...form cycle[idFunction,
         * defaultEllipse]".
         */
        private String formatInitCycleMessage() {
            List<String> attributes = new ArrayList<>();
            if (idFunctionBuildStage == STAGE_INITIALIZING) attributes.add("idFunction");
            if (isCheckOverlapAllStrokesBuildStage == STAGE_INITIALIZING) attributes.add("isCheckOverlapAllStrokes");
            if (ellipseScalingFactorBuildStage == STAGE_INITIALIZING) attributes.add("ellipseScalingFactor");
            if (ellipseOverlapFractionThresholdBuildStage == STAGE_INITIALIZING) attributes.add("ellipseOverlapFractionThreshold");
            if (defaultEllipseBuildStage == STAGE_INITIALIZING) attributes.add("defaultEllipse");
            return "Cannot build StrikePointCalcConfiguration, attribute initializers form cycle" + attributes;
        }
    }

    private ToLongFunction<Ld> getIdFunctionInitialize() {
        // Calling the interface default through super avoids this class's override, which would
        // route back into the shim and report a cycle.
        return StrikePointCalcConfiguration.super.getIdFunction();
    }

    private boolean isCheckOverlapAllStrokesInitialize() {
        return StrikePointCalcConfiguration.super.isCheckOverlapAllStrokes();
    }

    private double getEllipseScalingFactorInitialize() {
        return StrikePointCalcConfiguration.super.getEllipseScalingFactor();
    }

    private double getEllipseOverlapFractionThresholdInitialize() {
        return StrikePointCalcConfiguration.super.getEllipseOverlapFractionThreshold();
    }

    private ErrorEllipse getDefaultEllipseInitialize() {
        return StrikePointCalcConfiguration.super.getDefaultEllipse();
    }

    @Override
    public ToLongFunction<Ld> getIdFunction() {
        // The volatile field is read once into a local, so the null check and the call that
        // follows see the same value.
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getIdFunction()
                : this.idFunction;
    }

    @Override
    public boolean isCheckOverlapAllStrokes() {
        InitShim shim = this.initShim;
        return shim != null
                ? shim.isCheckOverlapAllStrokes()
                : this.isCheckOverlapAllStrokes;
    }

    @Override
    public double getEllipseScalingFactor() {
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getEllipseScalingFactor()
                : this.ellipseScalingFactor;
    }

    @Override
    public double getEllipseOverlapFractionThreshold() {
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getEllipseOverlapFractionThreshold()
                : this.ellipseOverlapFractionThreshold;
    }

    @Override
    public ErrorEllipse getDefaultEllipse() {
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getDefaultEllipse()
                : this.defaultEllipse;
    }

    @Override
    public StrikePointDamageInfoConfiguration getStrikePointDamageInfoConfig() {
        // No shim lookup is needed because this attribute has no default and is always set
        // directly.
        return strikePointDamageInfoConfig;
    }

    /**
     * Copy the current immutable object by setting a new value for the {@link StrikePointCalcConfiguration#getIdFunction() idFunction} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for idFunction
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStrikePointCalcConfiguration withIdFunction(ToLongFunction<Ld> value) {
        // The identity check runs before the null check. The field is never null, so passing null
        // always reaches requireNonNull and throws.
        if (this.idFunction == value) {
            return this;
        }
        // The null check runs only after the identity check, so a null value never reaches the new
        // copy.
        ToLongFunction<Ld> newValue = Objects.requireNonNull(value, "idFunction");
        return new ImmutableStrikePointCalcConfiguration(
                newValue,
                this.isCheckOverlapAllStrokes,
                this.ellipseScalingFactor,
                this.ellipseOverlapFractionThreshold,
                this.defaultEllipse,
                this.strikePointDamageInfoConfig);
    }

    /**
     * Copy the current immutable object by setting a new value for the {@link StrikePointCalcConfiguration#isCheckOverlapAllStrokes() isCheckOverlapAllStrokes} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for isCheckOverlapAllStrokes
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStrikePointCalcConfiguration withIsCheckOverlapAllStrokes(boolean value) {
        if (this.isCheckOverlapAllStrokes == value) {
            return this;
        }
        return new ImmutableStrikePointCalcConfiguration(
                this.idFunction,
                value,
                this.ellipseScalingFactor,
                this.ellipseOverlapFractionThreshold,
                this.defaultEllipse,
                this.strikePointDamageInfoConfig);
    }

    /**
     * Copy the current immutable object by setting a new value for the {@link StrikePointCalcConfiguration#getEllipseScalingFactor() ellipseScalingFactor} attribute.
     * A structural equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for ellipseScalingFactor
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStrikePointCalcConfiguration withEllipseScalingFactor(double value) {
        // Bitwise comparison treats NaN as equal to NaN but 0.0 and -0.0 as different.
        // withEllipseScalingFactor(-0.0) on a value of 0.0 returns a new copy.
        if (Double.doubleToLongBits(this.ellipseScalingFactor) == Double.doubleToLongBits(value)) {
            return this;
        }
        return new ImmutableStrikePointCalcConfiguration(
                this.idFunction,
                this.isCheckOverlapAllStrokes,
                value,
                this.ellipseOverlapFractionThreshold,
                this.defaultEllipse,
                this.strikePointDamageInfoConfig);
    }

    /**
     * Copy the current immutable object by setting a new value for the {@link StrikePointCalcConfiguration#getEllipseOverlapFractionThreshold() ellipseOverlapFractionThreshold} attribute.
     * A structural equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for ellipseOverlapFractionThreshold
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStrikePointCalcConfiguration withEllipseOverlapFractionThreshold(double value) {
        if (Double.doubleToLongBits(this.ellipseOverlapFractionThreshold) == Double.doubleToLongBits(value)) {
            return this;
        }
        return new ImmutableStrikePointCalcConfiguration(
                this.idFunction,
                this.isCheckOverlapAllStrokes,
                this.ellipseScalingFactor,
                value,
                this.defaultEllipse,
                this.strikePointDamageInfoConfig);
    }

    /**
     * Copy the current immutable object by setting a new value for the {@link StrikePointCalcConfiguration#getDefaultEllipse() defaultEllipse} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for defaultEllipse
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStrikePointCalcConfiguration withDefaultEllipse(ErrorEllipse value) {
        if (this.defaultEllipse == value) {
            return this;
        }
        // The null check runs only after the identity check, so a null value never reaches the new
        // copy.
        ErrorEllipse newValue = Objects.requireNonNull(value, "defaultEllipse");
        return new ImmutableStrikePointCalcConfiguration(
                this.idFunction,
                this.isCheckOverlapAllStrokes,
                this.ellipseScalingFactor,
                this.ellipseOverlapFractionThreshold,
                newValue,
                this.strikePointDamageInfoConfig);
    }

    /**
     * Copy the current immutable object by setting a new value for the {@link StrikePointCalcConfiguration#getStrikePointDamageInfoConfig() strikePointDamageInfoConfig} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for strikePointDamageInfoConfig
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStrikePointCalcConfiguration withStrikePointDamageInfoConfig(StrikePointDamageInfoConfiguration value) {
        if (this.strikePointDamageInfoConfig == value) {
            return this;
        }
        // The null check runs only after the identity check, so a null value never reaches the new
        // copy.
        StrikePointDamageInfoConfiguration newValue = Objects.requireNonNull(value, "strikePointDamageInfoConfig");
        return new ImmutableStrikePointCalcConfiguration(
                this.idFunction,
                this.isCheckOverlapAllStrokes,
                this.ellipseScalingFactor,
                this.ellipseOverlapFractionThreshold,
                this.defaultEllipse,
                newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableStrikePointCalcConfiguration} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        // Other implementations of StrikePointCalcConfiguration are never equal to this class,
        // even with identical attribute values.
        return another instanceof ImmutableStrikePointCalcConfiguration
                && equalTo((ImmutableStrikePointCalcConfiguration) another);
    }

    private boolean equalTo(ImmutableStrikePointCalcConfiguration another) {
        // idFunction compares with its own equals. A lambda or method reference compares by
        // identity unless its class overrides equals, so two configurations built from separately
        // created lambdas with the same code are unequal.
        return idFunction.equals(another.idFunction)
                && isCheckOverlapAllStrokes == another.isCheckOverlapAllStrokes
                && Double.doubleToLongBits(ellipseScalingFactor) == Double.doubleToLongBits(another.ellipseScalingFactor)
                && Double.doubleToLongBits(ellipseOverlapFractionThreshold) == Double.doubleToLongBits(another.ellipseOverlapFractionThreshold)
                && defaultEllipse.equals(another.defaultEllipse)
                && strikePointDamageInfoConfig.equals(another.strikePointDamageInfoConfig);
    }

    /**
     * Computes a hash code from attributes: {@code idFunction}, {@code isCheckOverlapAllStrokes}, {@code ellipseScalingFactor}, {@code ellipseOverlapFractionThreshold}, {@code defaultEllipse}, {@code strikePointDamageInfoConfig}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Each step computes h = h * 33 + x with int overflow wrapping. After the first step h is
        // 5381 * 33 + idFunction.hashCode(), i.e. 177573 + that hash.
        int h = 5381;
        h += (h << 5) + idFunction.hashCode();
        h += (h << 5) + Boolean.hashCode(isCheckOverlapAllStrokes);
        h += (h << 5) + Double.hashCode(ellipseScalingFactor);
        h += (h << 5) + Double.hashCode(ellipseOverlapFractionThreshold);
        h += (h << 5) + defaultEllipse.hashCode();
        h += (h << 5) + strikePointDamageInfoConfig.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code StrikePointCalcConfiguration} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "StrikePointCalcConfiguration{"
                + "idFunction=" + idFunction
                + ", isCheckOverlapAllStrokes=" + isCheckOverlapAllStrokes
                + ", ellipseScalingFactor=" + ellipseScalingFactor
                + ", ellipseOverlapFractionThreshold=" + ellipseOverlapFractionThreshold
                + ", defaultEllipse=" + defaultEllipse
                + ", strikePointDamageInfoConfig=" + strikePointDamageInfoConfig
                + "}";
    }

    /**
     * Creates an immutable copy of a {@link StrikePointCalcConfiguration} value.
     * Uses accessors to get values to initialize or reuses existing immutable values.
     *
     * @param instance The instance to copy
     * @return A copied immutable StrikePointCalcConfiguration instance
     */
    public static ImmutableStrikePointCalcConfiguration copyOf(StrikePointCalcConfiguration instance) {
        // An instance of this class is returned as is, without copying.
        if (instance instanceof ImmutableStrikePointCalcConfiguration) {
            return (ImmutableStrikePointCalcConfiguration) instance;
        }
        // The source's accessors are called once and their results stored as explicit values. The
        // copy does not re-run this class's defaults.
        return ImmutableStrikePointCalcConfiguration.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableStrikePointCalcConfiguration ImmutableStrikePointCalcConfiguration}.
     * <pre>
     * ImmutableStrikePointCalcConfiguration.builder()
     *    .idFunction(java.util.function.ToLongFunction&lt;com.landetia.ltg.common.dto.ld.Ld&gt;) // optional {@link StrikePointCalcConfiguration#getIdFunction() idFunction}
     *    .isCheckOverlapAllStrokes(boolean) // optional {@link StrikePointCalcConfiguration#isCheckOverlapAllStrokes() isCheckOverlapAllStrokes}
     *    .ellipseScalingFactor(double) // optional {@link StrikePointCalcConfiguration#getEllipseScalingFactor() ellipseScalingFactor}
     *    .ellipseOverlapFractionThreshold(double) // optional {@link StrikePointCalcConfiguration#getEllipseOverlapFractionThreshold() ellipseOverlapFractionThreshold}
     *    .defaultEllipse(com.landetia.ltg.common.dto.math.ErrorEllipse) // optional {@link StrikePointCalcConfiguration#getDefaultEllipse() defaultEllipse}
     *    .strikePointDamageInfoConfig(com.landetia.ltg.common.calc.strikeptcalc.StrikePointDamageInfoConfiguration) // required {@link StrikePointCalcConfiguration#getStrikePointDamageInfoConfig() strikePointDamageInfoConfig}
     *    .build();
     * </pre>
     * @return A new ImmutableStrikePointCalcConfiguration builder
     */
    public static ImmutableStrikePointCalcConfiguration.Builder builder() {
        return new ImmutableStrikePointCalcConfiguration.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableStrikePointCalcConfiguration ImmutableStrikePointCalcConfiguration}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder {
        /**
         * initBits and optBits are separate masks, so the same bit value 0x1 means different
         * attributes in each.
         */
        private static final long INIT_BIT_STRIKE_POINT_DAMAGE_INFO_CONFIG = 0x1L;
        private static final long OPT_BIT_IS_CHECK_OVERLAP_ALL_STROKES = 0x1L;
        private static final long OPT_BIT_ELLIPSE_SCALING_FACTOR = 0x2L;
        private static final long OPT_BIT_ELLIPSE_OVERLAP_FRACTION_THRESHOLD = 0x4L;
        /**
         * One bit per required attribute. It starts set and is cleared when the attribute is
         * supplied; build() fails while any bit remains.
         */
        private long initBits = 0x1L;
        /**
         * Primitive attributes cannot use null to mean "not set", so these bits record an explicit
         * call. An explicit false or 0.0 then overrides the default.
         */
        private long optBits;

        private @Nullable ToLongFunction<Ld> idFunction;
        private boolean isCheckOverlapAllStrokes;
        private double ellipseScalingFactor;
        private double ellipseOverlapFractionThreshold;
        private @Nullable ErrorEllipse defaultEllipse;
        private @Nullable StrikePointDamageInfoConfiguration strikePointDamageInfoConfig;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code StrikePointCalcConfiguration} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(StrikePointCalcConfiguration instance) {
            // Every attribute of the source is copied, including strikePointDamageInfoConfig. A
            // source returning null for any reference attribute makes this throw.
            Objects.requireNonNull(instance, "instance");
            idFunction(instance.getIdFunction());
            isCheckOverlapAllStrokes(instance.isCheckOverlapAllStrokes());
            ellipseScalingFactor(instance.getEllipseScalingFactor());
            ellipseOverlapFractionThreshold(instance.getEllipseOverlapFractionThreshold());
            defaultEllipse(instance.getDefaultEllipse());
            strikePointDamageInfoConfig(instance.getStrikePointDamageInfoConfig());
            return this;
        }

        /**
         * Initializes the value for the {@link StrikePointCalcConfiguration#getIdFunction() idFunction} attribute.
         * <p><em>If not set, this attribute will have a default value returned by an initializer of {@link StrikePointCalcConfiguration#getIdFunction() idFunction}.</em>
         * @param idFunction The value for idFunction
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder idFunction(ToLongFunction<Ld> idFunction) {
            // Null is rejected here because a null builder field means "use the default" when
            // building.
            this.idFunction = Objects.requireNonNull(idFunction, "idFunction");
            return this;
        }

        /**
         * Initializes the value for the {@link StrikePointCalcConfiguration#isCheckOverlapAllStrokes() isCheckOverlapAllStrokes} attribute.
         * @param isCheckOverlapAllStrokes The value for isCheckOverlapAllStrokes 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isCheckOverlapAllStrokes(boolean isCheckOverlapAllStrokes) {
            this.isCheckOverlapAllStrokes = isCheckOverlapAllStrokes;
            optBits |= OPT_BIT_IS_CHECK_OVERLAP_ALL_STROKES;
            return this;
        }

        /**
         * Initializes the value for the {@link StrikePointCalcConfiguration#getEllipseScalingFactor() ellipseScalingFactor} attribute.
         * @param ellipseScalingFactor The value for ellipseScalingFactor 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder ellipseScalingFactor(double ellipseScalingFactor) {
            this.ellipseScalingFactor = ellipseScalingFactor;
            optBits |= OPT_BIT_ELLIPSE_SCALING_FACTOR;
            return this;
        }

        /**
         * Initializes the value for the {@link StrikePointCalcConfiguration#getEllipseOverlapFractionThreshold() ellipseOverlapFractionThreshold} attribute.
         * @param ellipseOverlapFractionThreshold The value for ellipseOverlapFractionThreshold 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder ellipseOverlapFractionThreshold(double ellipseOverlapFractionThreshold) {
            this.ellipseOverlapFractionThreshold = ellipseOverlapFractionThreshold;
            optBits |= OPT_BIT_ELLIPSE_OVERLAP_FRACTION_THRESHOLD;
            return this;
        }

        /**
         * Initializes the value for the {@link StrikePointCalcConfiguration#getDefaultEllipse() defaultEllipse} attribute.
         * @param defaultEllipse The value for defaultEllipse 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder defaultEllipse(ErrorEllipse defaultEllipse) {
            this.defaultEllipse = Objects.requireNonNull(defaultEllipse, "defaultEllipse");
            return this;
        }

        /**
         * Initializes the value for the {@link StrikePointCalcConfiguration#getStrikePointDamageInfoConfig() strikePointDamageInfoConfig} attribute.
         * @param strikePointDamageInfoConfig The value for strikePointDamageInfoConfig 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder strikePointDamageInfoConfig(StrikePointDamageInfoConfiguration strikePointDamageInfoConfig) {
            this.strikePointDamageInfoConfig = Objects.requireNonNull(strikePointDamageInfoConfig, "strikePointDamageInfoConfig");
            // Clears the required bit. Setting it again just replaces the value.
            initBits &= ~INIT_BIT_STRIKE_POINT_DAMAGE_INFO_CONFIG;
            return this;
        }

        /**
         * Builds a new {@link ImmutableStrikePointCalcConfiguration ImmutableStrikePointCalcConfiguration}.
         * @return An immutable instance of StrikePointCalcConfiguration
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableStrikePointCalcConfiguration build() {
            // Fails before construction, naming the missing attributes, e.g. "...not set
            // [strikePointDamageInfoConfig]".
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            // Each call builds a new instance from the builder's current state, so the builder may
            // keep being changed afterwards without affecting instances already built.
            return new ImmutableStrikePointCalcConfiguration(this);
        }

        private boolean isCheckOverlapAllStrokesIsSet() {
            return (optBits & OPT_BIT_IS_CHECK_OVERLAP_ALL_STROKES) != 0;
        }

        private boolean ellipseScalingFactorIsSet() {
            return (optBits & OPT_BIT_ELLIPSE_SCALING_FACTOR) != 0;
        }

        private boolean ellipseOverlapFractionThresholdIsSet() {
            return (optBits & OPT_BIT_ELLIPSE_OVERLAP_FRACTION_THRESHOLD) != 0;
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_STRIKE_POINT_DAMAGE_INFO_CONFIG) != 0) attributes.add("strikePointDamageInfoConfig");
            return "Cannot build StrikePointCalcConfiguration, some of required attributes are not set " + attributes;
        }
    }
}

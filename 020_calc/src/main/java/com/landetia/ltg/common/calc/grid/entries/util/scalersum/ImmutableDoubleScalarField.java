package com.landetia.ltg.common.calc.grid.entries.util.scalersum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link DoubleScalarField}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDoubleScalarField.builder()}.
 */
@SuppressWarnings({ "all" })
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableDoubleScalarField<T> implements DoubleScalarField<T> {
    // These fields are final once the constructor finishes; until then the getters read through
    // initShim.
    private final int numDecimalPoints;
    private final Function<Double, String> serializationStringFunction;
    private final String name;
    private final Function<T, Double> scalerValueFunction;
    private final Predicate<T> acceptPredicate;

    // Order matters: numDecimalPoints is resolved before serializationStringFunction because the
    // format string is built from it. An unset numDecimalPoints falls back to the interface
    // default of 4.
    private ImmutableDoubleScalarField(Builder<T> builder) {
        this.name = builder.name;
        this.scalerValueFunction = builder.scalerValueFunction;
        this.acceptPredicate = builder.acceptPredicate;
        if (builder.numDecimalPointsIsSet()) {
            initShim.numDecimalPoints(builder.numDecimalPoints);
        }
        this.numDecimalPoints = initShim.getNumDecimalPoints();
        this.serializationStringFunction = initShim.getSerializationStringFunction();
        // Clearing the shim switches every getter to the final fields, and it is never restored.
        this.initShim = null;
    }

    // Used by the with* copiers. The decimal count is given, so only the format function is
    // rebuilt from it.
    private ImmutableDoubleScalarField(int numDecimalPoints, String name, Function<T, Double> scalerValueFunction, Predicate<T> acceptPredicate) {
        this.numDecimalPoints = numDecimalPoints;
        this.name = name;
        this.scalerValueFunction = scalerValueFunction;
        this.acceptPredicate = acceptPredicate;
        this.initShim.numDecimalPoints(this.numDecimalPoints);
        this.serializationStringFunction = initShim.getSerializationStringFunction();
        this.initShim = null;
    }

    private static final int STAGE_INITIALIZING = -1;
    private static final int STAGE_UNINITIALIZED = 0;
    private static final int STAGE_INITIALIZED = 1;
    // Holds attributes still being resolved during construction; it is null after either
    // constructor returns.
    private transient volatile InitShim initShim = new InitShim();

    // Each resolved attribute moves from UNINITIALIZED to INITIALIZING to INITIALIZED. Reaching
    // INITIALIZING again means an initializer called back into itself, which is reported as a
    // cycle instead of recursing forever.
    private final class InitShim {
        private int numDecimalPointsBuildStage = STAGE_UNINITIALIZED;
        private int numDecimalPoints;

        int getNumDecimalPoints() {
            if (numDecimalPointsBuildStage == STAGE_INITIALIZING)
                throw new IllegalStateException(formatInitCycleMessage());
            if (numDecimalPointsBuildStage == STAGE_UNINITIALIZED) {
                // The stage is marked before the initializer runs so that a re-entrant call is
                // detected.
                numDecimalPointsBuildStage = STAGE_INITIALIZING;
                this.numDecimalPoints = ImmutableDoubleScalarField.this.getNumDecimalPointsInitialize();
                numDecimalPointsBuildStage = STAGE_INITIALIZED;
            }
            return this.numDecimalPoints;
        }

        /**
         * An explicit value skips the default initializer.
         */
        void numDecimalPoints(int numDecimalPoints) {
            this.numDecimalPoints = numDecimalPoints;
            numDecimalPointsBuildStage = STAGE_INITIALIZED;
        }

        private int serializationStringFunctionBuildStage = STAGE_UNINITIALIZED;
        private Function<Double, String> serializationStringFunction;

        Function<Double, String> getSerializationStringFunction() {
            if (serializationStringFunctionBuildStage == STAGE_INITIALIZING)
                throw new IllegalStateException(formatInitCycleMessage());
            if (serializationStringFunctionBuildStage == STAGE_UNINITIALIZED) {
                serializationStringFunctionBuildStage = STAGE_INITIALIZING;
                // A null function from the initializer fails with a NullPointerException naming
                // the attribute.
                this.serializationStringFunction = Objects.requireNonNull(ImmutableDoubleScalarField.this.getSerializationStringFunctionInitialize(), "serializationStringFunction");
                serializationStringFunctionBuildStage = STAGE_INITIALIZED;
            }
            return this.serializationStringFunction;
        }

        private String formatInitCycleMessage() {
            ArrayList<String> attributes = new ArrayList<String>();
            if (numDecimalPointsBuildStage == STAGE_INITIALIZING) attributes.add("numDecimalPoints");
            if (serializationStringFunctionBuildStage == STAGE_INITIALIZING) attributes.add("serializationStringFunction");
            return "Cannot build DoubleScalarField, attribute initializers form cycle" + attributes;
        }
    }

    private int getNumDecimalPointsInitialize() {
        // Calls the interface default so the value matches the one DoubleScalarField declares.
        return DoubleScalarField.super.getNumDecimalPoints();
    }

    private Function<Double, String> getSerializationStringFunctionInitialize() {
        return DoubleScalarField.super.getSerializationStringFunction();
    }

    /**
     * @return The value of the {@code numDecimalPoints} attribute
     */
    @Override
    public int getNumDecimalPoints() {
        // The volatile field is read once so the null check and the use see the same reference.
        InitShim shim = this.initShim;
        return shim != null
            ? shim.getNumDecimalPoints()
            : this.numDecimalPoints;
    }

    /**
     * @return The value of the {@code serializationStringFunction} attribute
     */
    @Override
    public Function<Double, String> getSerializationStringFunction() {
        InitShim shim = this.initShim;
        return shim != null
            ? shim.getSerializationStringFunction()
            : this.serializationStringFunction;
    }

    /**
     * @return The value of the {@code name} attribute
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return The value of the {@code scalerValueFunction} attribute
     */
    @Override
    public Function<T, Double> getScalerValueFunction() {
        return scalerValueFunction;
    }

    /**
     * @return The value of the {@code acceptPredicate} attribute
     */
    @Override
    public Predicate<T> acceptPredicate() {
        return acceptPredicate;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link DoubleScalarField#getNumDecimalPoints() numDecimalPoints} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for numDecimalPoints
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableDoubleScalarField<T> withNumDecimalPoints(int value) {
        // An equal value returns this instead of a copy.
        if (this.numDecimalPoints == value) return this;
        return new ImmutableDoubleScalarField<T>(value, this.name, this.scalerValueFunction, this.acceptPredicate);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link DoubleScalarField#getName() name} attribute.
     * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for name
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableDoubleScalarField<T> withName(String value) {
        // A null value fails equals and then throws a NullPointerException at requireNonNull.
        if (this.name.equals(value)) return this;
        String newValue = Objects.requireNonNull(value, "name");
        return new ImmutableDoubleScalarField<T>(this.numDecimalPoints, newValue, this.scalerValueFunction, this.acceptPredicate);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link DoubleScalarField#getScalerValueFunction() scalerValueFunction} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for scalerValueFunction
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableDoubleScalarField<T> withScalerValueFunction(Function<T, Double> value) {
        // Compared by reference, so an equal but distinct function still produces a copy.
        if (this.scalerValueFunction == value) return this;
        Function<T, Double> newValue = Objects.requireNonNull(value, "scalerValueFunction");
        return new ImmutableDoubleScalarField<T>(this.numDecimalPoints, this.name, newValue, this.acceptPredicate);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link DoubleScalarField#acceptPredicate() acceptPredicate} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for acceptPredicate
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableDoubleScalarField<T> withAcceptPredicate(Predicate<T> value) {
        if (this.acceptPredicate == value) return this;
        Predicate<T> newValue = Objects.requireNonNull(value, "acceptPredicate");
        return new ImmutableDoubleScalarField<T>(this.numDecimalPoints, this.name, this.scalerValueFunction, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableDoubleScalarField} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        // Only ImmutableDoubleScalarField instances can be equal; another DoubleScalarField
        // implementation never is.
        return another instanceof ImmutableDoubleScalarField<?>
            && equalTo((ImmutableDoubleScalarField<?>) another);
    }

    @SuppressWarnings("unchecked") // heterogeneous comparison
    private boolean equalTo(ImmutableDoubleScalarField<?> another) {
        // Functions and predicates are compared with their own equals.
        return numDecimalPoints == another.numDecimalPoints
            && serializationStringFunction.equals(another.serializationStringFunction)
            && name.equals(another.name)
            && scalerValueFunction.equals(another.scalerValueFunction)
            && acceptPredicate.equals(another.acceptPredicate);
    }

    /**
     * Computes a hash code from attributes: {@code numDecimalPoints}, {@code serializationStringFunction}, {@code name}, {@code scalerValueFunction}, {@code acceptPredicate}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Each step computes h = 33*h + the attribute's hash, starting at 5381. For example,
        // numDecimalPoints 4 gives 5381*33 + 4 = 177577 after the first step.
        int h = 5381;
        h += (h << 5) + numDecimalPoints;
        h += (h << 5) + serializationStringFunction.hashCode();
        h += (h << 5) + name.hashCode();
        h += (h << 5) + scalerValueFunction.hashCode();
        h += (h << 5) + acceptPredicate.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code DoubleScalarField} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "DoubleScalarField{"
            + "numDecimalPoints=" + numDecimalPoints
            + ", serializationStringFunction=" + serializationStringFunction
            + ", name=" + name
            + ", scalerValueFunction=" + scalerValueFunction
            + ", acceptPredicate=" + acceptPredicate
            + "}";
    }

    /**
     * Creates an immutable copy of a {@link DoubleScalarField} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable DoubleScalarField instance
     */
    public static <T> ImmutableDoubleScalarField<T> copyOf(DoubleScalarField<T> instance) {
        // An instance that is already immutable is returned as is, with no copy.
        if (instance instanceof ImmutableDoubleScalarField<?>) {
            return (ImmutableDoubleScalarField<T>) instance;
        }
        return ImmutableDoubleScalarField.<T>builder()
            .from(instance)
            .build();
    }

    /**
     * Creates a builder for {@link ImmutableDoubleScalarField ImmutableDoubleScalarField}.
     * @return A new ImmutableDoubleScalarField builder
     */
    public static <T> ImmutableDoubleScalarField.Builder<T> builder() {
        return new ImmutableDoubleScalarField.Builder<T>();
    }

    /**
     * Builds instances of type {@link ImmutableDoubleScalarField ImmutableDoubleScalarField}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder<T> {
        /**
         * Each required attribute owns a bit. All three start set (0x7) and each setter clears its
         * own, so build succeeds only when initBits is 0.
         */
        private static final long INIT_BIT_NAME = 0x1L;
        private static final long INIT_BIT_SCALER_VALUE_FUNCTION = 0x2L;
        private static final long INIT_BIT_ACCEPT_PREDICATE = 0x4L;
        /**
         * numDecimalPoints is optional and any int, including 0, is valid, so a separate bit
         * records whether it was set.
         */
        private static final long OPT_BIT_NUM_DECIMAL_POINTS = 0x1L;
        private long initBits = 0x7L;
        private long optBits;

        private int numDecimalPoints;
        private @Nullable String name;
        private @Nullable Function<T, Double> scalerValueFunction;
        private @Nullable Predicate<T> acceptPredicate;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code DoubleScalarField} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> from(DoubleScalarField<T> instance) {
            Objects.requireNonNull(instance, "instance");
            // Copies numDecimalPoints too, so the built copy keeps the source's precision rather
            // than the default.
            numDecimalPoints(instance.getNumDecimalPoints());
            name(instance.getName());
            scalerValueFunction(instance.getScalerValueFunction());
            acceptPredicate(instance.acceptPredicate());
            return this;
        }

        /**
         * Initializes the value for the {@link DoubleScalarField#getNumDecimalPoints() numDecimalPoints} attribute.
         * @param numDecimalPoints The value for numDecimalPoints 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> numDecimalPoints(int numDecimalPoints) {
            this.numDecimalPoints = numDecimalPoints;
            // Setting the bit makes the constructor use this value instead of the default of 4.
            optBits |= OPT_BIT_NUM_DECIMAL_POINTS;
            return this;
        }

        /**
         * Initializes the value for the {@link DoubleScalarField#getName() name} attribute.
         * @param name The value for name 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> name(String name) {
            this.name = Objects.requireNonNull(name, "name");
            initBits &= ~INIT_BIT_NAME;
            return this;
        }

        /**
         * Initializes the value for the {@link DoubleScalarField#getScalerValueFunction() scalerValueFunction} attribute.
         * @param scalerValueFunction The value for scalerValueFunction 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> scalerValueFunction(Function<T, Double> scalerValueFunction) {
            this.scalerValueFunction = Objects.requireNonNull(scalerValueFunction, "scalerValueFunction");
            initBits &= ~INIT_BIT_SCALER_VALUE_FUNCTION;
            return this;
        }

        /**
         * Initializes the value for the {@link DoubleScalarField#acceptPredicate() acceptPredicate} attribute.
         * @param acceptPredicate The value for acceptPredicate 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder<T> acceptPredicate(Predicate<T> acceptPredicate) {
            this.acceptPredicate = Objects.requireNonNull(acceptPredicate, "acceptPredicate");
            initBits &= ~INIT_BIT_ACCEPT_PREDICATE;
            return this;
        }

        /**
         * Builds a new {@link ImmutableDoubleScalarField ImmutableDoubleScalarField}.
         * @return An immutable instance of DoubleScalarField
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableDoubleScalarField<T> build() {
            // Fails with an IllegalStateException that names every missing required attribute.
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableDoubleScalarField<T>(this);
        }

        private boolean numDecimalPointsIsSet() {
            return (optBits & OPT_BIT_NUM_DECIMAL_POINTS) != 0;
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<String>();
            if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
            if ((initBits & INIT_BIT_SCALER_VALUE_FUNCTION) != 0) attributes.add("scalerValueFunction");
            if ((initBits & INIT_BIT_ACCEPT_PREDICATE) != 0) attributes.add("acceptPredicate");
            return "Cannot build DoubleScalarField, some of required attributes are not set " + attributes;
        }
    }
}

package com.landetia.ltg.common.dto.sdq;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link SdqVlf}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableSdqVlf.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableSdqVlf
        implements SdqVlf
{
    // A null field means the attribute is absent. Accessors expose it as an empty Optional, and
    // equals, hashCode and toString all treat null as its own state, distinct from false or zero.
    private final @Nullable Boolean isLobeFormat;
    private final @Nullable Byte lobeNumber;
    private final @Nullable Boolean isLooseTimingFeatureAveraged;
    private final @Nullable Boolean isOriginalPolarityNegative;
    private final @Nullable Boolean isFinalPolarityNegative;
    private final @Nullable Boolean isAmpPeak;

    // Stores the values as given with no checks. Any combination of present and absent attributes
    // is valid, including all absent.
    private ImmutableSdqVlf(@Nullable Boolean isLobeFormat, @Nullable Byte lobeNumber,
            @Nullable Boolean isLooseTimingFeatureAveraged, @Nullable Boolean isOriginalPolarityNegative,
            @Nullable Boolean isFinalPolarityNegative, @Nullable Boolean isAmpPeak)
    {
        this.isLobeFormat = isLobeFormat;
        this.lobeNumber = lobeNumber;
        this.isLooseTimingFeatureAveraged = isLooseTimingFeatureAveraged;
        this.isOriginalPolarityNegative = isOriginalPolarityNegative;
        this.isFinalPolarityNegative = isFinalPolarityNegative;
        this.isAmpPeak = isAmpPeak;
    }

    /**
     * @return the value of {@code isLobeFormat} attribute
     */
    @Override
    public Optional<Boolean> isLobeFormat()
    {
        // Empty exactly when the field is null; no default is substituted for an absent attribute.
        return Optional.ofNullable(isLobeFormat);
    }

    /**
     * @return the value of {@code lobeNumber} attribute
     */
    @Override
    public Optional<Byte> getLobeNumber()
    {
        return Optional.ofNullable(lobeNumber);
    }

    /**
     * @return the value of {@code isLooseTimingFeatureAveraged} attribute
     */
    @Override
    public Optional<Boolean> isLooseTimingFeatureAveraged()
    {
        return Optional.ofNullable(isLooseTimingFeatureAveraged);
    }

    /**
     * @return the value of {@code isOriginalPolarityNegative} attribute
     */
    @Override
    public Optional<Boolean> isOriginalPolarityNegative()
    {
        return Optional.ofNullable(isOriginalPolarityNegative);
    }

    /**
     * @return the value of {@code isFinalPolarityNegative} attribute
     */
    @Override
    public Optional<Boolean> isFinalPolarityNegative()
    {
        return Optional.ofNullable(isFinalPolarityNegative);
    }

    /**
     * @return the value of {@code isAmpPeak} attribute
     */
    @Override
    public Optional<Boolean> isAmpPeak()
    {
        return Optional.ofNullable(isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link SdqVlf#isLobeFormat() isLobeFormat}
     * attribute.
     *
     * @param value
     *            A new value for isLobeFormat
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsLobeFormat(boolean value)
    {
        @Nullable
        final Boolean newValue = value;
        // When the value is unchanged the same instance is returned, so callers must not rely on
        // getting a new object. The primitive is boxed, so the comparison is by value. A boxed
        // value is never null, so this overload can set the attribute but never clear it.
        if (Objects.equals(this.isLobeFormat, newValue)) return this;

        return new ImmutableSdqVlf(newValue, this.lobeNumber, this.isLooseTimingFeatureAveraged, this.isOriginalPolarityNegative,
                this.isFinalPolarityNegative, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link SdqVlf#isLobeFormat()
     * isLobeFormat} attribute. An equality check is used to prevent copying of the same value by
     * returning {@code this}.
     *
     * @param optional
     *            A value for isLobeFormat
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsLobeFormat(Optional<Boolean> optional)
    {
        // An empty Optional clears the attribute back to absent, and if it was already absent this
        // returns this unchanged. A null Optional throws a NullPointerException here. The other
        // Optional overloads below follow the same rules.
        final Boolean value = optional.orElse(null);

        if (Objects.equals(this.isLobeFormat, value)) return this;

        return new ImmutableSdqVlf(value, this.lobeNumber, this.isLooseTimingFeatureAveraged, this.isOriginalPolarityNegative,
                this.isFinalPolarityNegative, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link SdqVlf#getLobeNumber() lobeNumber}
     * attribute.
     *
     * @param value
     *            A new value for lobeNumber
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withLobeNumber(byte value)
    {
        // lobeNumber is a signed byte, so values range from -128 to 127; nothing in this class
        // narrows that range.
        @Nullable
        final Byte newValue = value;
        if (Objects.equals(this.lobeNumber, newValue)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, newValue, this.isLooseTimingFeatureAveraged, this.isOriginalPolarityNegative,
                this.isFinalPolarityNegative, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link SdqVlf#getLobeNumber()
     * lobeNumber} attribute. An equality check is used to prevent copying of the same value by
     * returning {@code this}.
     *
     * @param optional
     *            A value for lobeNumber
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withLobeNumber(Optional<Byte> optional)
    {
        final Byte value = optional.orElse(null);

        if (Objects.equals(this.lobeNumber, value)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, value, this.isLooseTimingFeatureAveraged, this.isOriginalPolarityNegative,
                this.isFinalPolarityNegative, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link SdqVlf#isLooseTimingFeatureAveraged()
     * isLooseTimingFeatureAveraged} attribute.
     *
     * @param value
     *            A new value for isLooseTimingFeatureAveraged
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsLooseTimingFeatureAveraged(boolean value)
    {
        @Nullable
        final Boolean newValue = value;
        if (Objects.equals(this.isLooseTimingFeatureAveraged, newValue)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, this.lobeNumber, newValue,
                this.isOriginalPolarityNegative, this.isFinalPolarityNegative, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting an optional value for the
     * {@link SdqVlf#isLooseTimingFeatureAveraged() isLooseTimingFeatureAveraged} attribute. An
     * equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param optional
     *            A value for isLooseTimingFeatureAveraged
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsLooseTimingFeatureAveraged(Optional<Boolean> optional)
    {
        final Boolean value = optional.orElse(null);

        if (Objects.equals(this.isLooseTimingFeatureAveraged, value)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, this.lobeNumber, value,
                this.isOriginalPolarityNegative, this.isFinalPolarityNegative, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting a value for the
     * {@link SdqVlf#isOriginalPolarityNegative() isOriginalPolarityNegative} attribute.
     *
     * @param value
     *            A new value for isOriginalPolarityNegative
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsOriginalPolarityNegative(boolean value)
    {
        @Nullable
        final Boolean newValue = value;
        if (Objects.equals(this.isOriginalPolarityNegative, newValue)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, this.lobeNumber, this.isLooseTimingFeatureAveraged,
                newValue, this.isFinalPolarityNegative, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting an optional value for the
     * {@link SdqVlf#isOriginalPolarityNegative() isOriginalPolarityNegative} attribute. An equality
     * check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param optional
     *            A value for isOriginalPolarityNegative
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsOriginalPolarityNegative(Optional<Boolean> optional)
    {
        final Boolean value = optional.orElse(null);

        if (Objects.equals(this.isOriginalPolarityNegative, value)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, this.lobeNumber, this.isLooseTimingFeatureAveraged,
                value, this.isFinalPolarityNegative, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting a value for the
     * {@link SdqVlf#isFinalPolarityNegative() isFinalPolarityNegative} attribute.
     *
     * @param value
     *            A new value for isFinalPolarityNegative
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsFinalPolarityNegative(boolean value)
    {
        @Nullable
        final Boolean newValue = value;
        if (Objects.equals(this.isFinalPolarityNegative, newValue)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, this.lobeNumber, this.isLooseTimingFeatureAveraged,
                this.isOriginalPolarityNegative, newValue, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting an optional value for the
     * {@link SdqVlf#isFinalPolarityNegative() isFinalPolarityNegative} attribute. An equality check
     * is used to prevent copying of the same value by returning {@code this}.
     *
     * @param optional
     *            A value for isFinalPolarityNegative
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsFinalPolarityNegative(Optional<Boolean> optional)
    {
        final Boolean value = optional.orElse(null);

        if (Objects.equals(this.isFinalPolarityNegative, value)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, this.lobeNumber, this.isLooseTimingFeatureAveraged,
                this.isOriginalPolarityNegative, value, this.isAmpPeak);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link SdqVlf#isAmpPeak() isAmpPeak} attribute.
     *
     * @param value
     *            A new value for isAmpPeak
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsAmpPeak(boolean value)
    {
        @Nullable
        final Boolean newValue = value;
        if (Objects.equals(this.isAmpPeak, newValue)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, this.lobeNumber, this.isLooseTimingFeatureAveraged,
                this.isOriginalPolarityNegative, this.isFinalPolarityNegative, newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link SdqVlf#isAmpPeak() isAmpPeak}
     * attribute. An equality check is used to prevent copying of the same value by returning
     * {@code this}.
     *
     * @param optional
     *            A value for isAmpPeak
     *
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSdqVlf withIsAmpPeak(Optional<Boolean> optional)
    {
        final Boolean value = optional.orElse(null);

        if (Objects.equals(this.isAmpPeak, value)) return this;

        return new ImmutableSdqVlf(this.isLobeFormat, this.lobeNumber, this.isLooseTimingFeatureAveraged,
                this.isOriginalPolarityNegative, this.isFinalPolarityNegative, value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableSdqVlf} that have equal attribute values.
     *
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another)
    {
        if (this == another) return true;
        // Only instances of this class can be equal. Another SdqVlf implementation with the same
        // values is not equal, so convert it with copyOf before comparing.
        return another instanceof ImmutableSdqVlf && equalTo((ImmutableSdqVlf) another);
    }

    private boolean equalTo(ImmutableSdqVlf another)
    {
        // Must compare exactly the attributes that hashCode mixes in, or equal instances could
        // hash differently. Two absent values are equal; absent and false are not.
        return Objects.equals(this.isLobeFormat, another.isLobeFormat)
                && Objects.equals(this.lobeNumber, another.lobeNumber)
                && Objects.equals(this.isLooseTimingFeatureAveraged, another.isLooseTimingFeatureAveraged)
                && Objects.equals(this.isOriginalPolarityNegative, another.isOriginalPolarityNegative)
                && Objects.equals(this.isFinalPolarityNegative, another.isFinalPolarityNegative)
                && Objects.equals(this.isAmpPeak, another.isAmpPeak);
    }

    /**
     * Computes a hash code from attributes: {@code isLobeFormat}, {@code lobeNumber},
     * {@code isLooseTimingFeatureAveraged}, {@code isOriginalPolarityNegative},
     * {@code isFinalPolarityNegative}, {@code isAmpPeak}.
     *
     * @return hashCode value
     */
    @Override
    public int hashCode()
    {
        // Each step computes h = h * 33 + hash(field), starting from 5381, and wraps silently on
        // int overflow. With isLobeFormat absent the first step gives 5381 * 33 + 0 = 177573. An
        // absent field contributes 0, true contributes 1231 and false 1237, and a byte contributes
        // its own signed value. The field order is part of the result, so reordering these lines
        // changes every hash.
        int h = 5381;
        h += (h << 5) + Objects.hashCode(this.isLobeFormat);
        h += (h << 5) + Objects.hashCode(this.lobeNumber);
        h += (h << 5) + Objects.hashCode(this.isLooseTimingFeatureAveraged);
        h += (h << 5) + Objects.hashCode(this.isOriginalPolarityNegative);
        h += (h << 5) + Objects.hashCode(this.isFinalPolarityNegative);
        h += (h << 5) + Objects.hashCode(this.isAmpPeak);
        return h;
    }

    /**
     * Prints the immutable value {@code SdqVlf} with attribute values.
     *
     * @return A string representation of the value
     */
    @Override
    public String toString()
    {
        // Absent attributes are left out entirely, so an instance with nothing set prints as
        // "SdqVlf{}" and a null is never printed.
        final StringBuilder builder = new StringBuilder("SdqVlf{");
        if (this.isLobeFormat != null) 
            builder.append("isLobeFormat=").append(this.isLobeFormat);
        
        if (this.lobeNumber != null)
        {
            // "SdqVlf{" is exactly 7 characters, so a longer buffer means an earlier attribute was
            // already written and a separator is needed. The same check repeats below; if the
            // prefix text changes, every 7 must change with it, or the output gains a leading ", "
            // or drops separators.
            if (builder.length() > 7) builder.append(", ");
            builder.append("lobeNumber=").append(this.lobeNumber);
        }
        
        if (this.isLooseTimingFeatureAveraged != null)
        {
            if (builder.length() > 7) builder.append(", ");
            builder.append("isLooseTimingFeatureAveraged=").append(this.isLooseTimingFeatureAveraged);
        }
        
        if (this.isOriginalPolarityNegative != null)
        {
            if (builder.length() > 7) builder.append(", ");
            builder.append("isOriginalPolarityNegative=").append(this.isOriginalPolarityNegative);
        }
        
        if (this.isFinalPolarityNegative != null) 
        {
            if (builder.length() > 7) builder.append(", ");
            builder.append("isFinalPolarityNegative=").append(this.isFinalPolarityNegative);
        }
       
        if (this.isAmpPeak != null)
        {
            if (builder.length() > 7) builder.append(", ");
            builder.append("isAmpPeak=").append(this.isAmpPeak);
        }
        return builder.append("}").toString();
    }

    /**
     * Creates an immutable copy of a {@link SdqVlf} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     *
     * @param instance
     *            The instance to copy
     *
     * @return A copied immutable SdqVlf instance
     */
    public static ImmutableSdqVlf copyOf(SdqVlf instance)
    {
        // Returns the same object, not a copy, when the argument is already of this class. A null
        // argument falls through to the builder and fails there with a NullPointerException.
        if (instance instanceof ImmutableSdqVlf) return (ImmutableSdqVlf) instance;

        // Starts from a fresh builder, so attributes absent in the source stay absent in the
        // result.
        return ImmutableSdqVlf.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableSdqVlf
     * ImmutableSdqVlf}.
     *
     * @return A new ImmutableSdqVlf builder
     */
    public static ImmutableSdqVlf.Builder builder()
    {
        return new ImmutableSdqVlf.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableSdqVlf
     * ImmutableSdqVlf}. Initialize attributes and
     * then invoke the {@link #build()} method to create an immutable instance.
     * <p>
     * <em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection, but instead
     * used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder
    {
        private @Nullable Boolean isLobeFormat;
        private @Nullable Byte lobeNumber;
        private @Nullable Boolean isLooseTimingFeatureAveraged;
        private @Nullable Boolean isOriginalPolarityNegative;
        private @Nullable Boolean isFinalPolarityNegative;
        private @Nullable Boolean isAmpPeak;

        /**
         * Private so that builders come only from builder(); every attribute starts absent.
         */
        private Builder()
        {
        }

        /**
         * Fill a builder with attribute values from the provided {@link SdqVlf} instance.
         * 
         * Attribute values present in the given instance replace those in this builder.
         * 
         * @param instance
         *            The instance from which to copy values
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(SdqVlf instance)
        {
            // A null instance fails here with a NullPointerException naming "instance", before any
            // attribute is read.
            Objects.requireNonNull(instance, "instance");
            final Optional<Boolean> isLobeFormatOptional = instance.isLobeFormat();
            // Only present values are copied. An attribute absent in the source leaves whatever
            // this builder already holds, so from() merges into earlier settings rather than
            // replacing them. A later call wins only for the attributes it has.
            if (isLobeFormatOptional.isPresent())
                isLobeFormat(isLobeFormatOptional);
            
            final Optional<Byte> lobeNumberOptional = instance.getLobeNumber();
            if (lobeNumberOptional.isPresent())
                lobeNumber(lobeNumberOptional);
           
            final Optional<Boolean> isLooseTimingFeatureAveragedOptional = instance.isLooseTimingFeatureAveraged();
            if (isLooseTimingFeatureAveragedOptional.isPresent())
                isLooseTimingFeatureAveraged(isLooseTimingFeatureAveragedOptional);
            
            final Optional<Boolean> isOriginalPolarityNegativeOptional = instance.isOriginalPolarityNegative();
            if ( isOriginalPolarityNegativeOptional.isPresent())
                isOriginalPolarityNegative(isOriginalPolarityNegativeOptional);
            
            final Optional<Boolean> isFinalPolarityNegativeOptional = instance.isFinalPolarityNegative();
            if ( isFinalPolarityNegativeOptional.isPresent())
                isFinalPolarityNegative(isFinalPolarityNegativeOptional);
           
            final Optional<Boolean> isAmpPeakOptional = instance.isAmpPeak();
            if (isAmpPeakOptional.isPresent())
                isAmpPeak(isAmpPeakOptional);
           
            return this;
        }

        /**
         * Initializes the value for the {@link SdqVlf#isLobeFormat() isLobeFormat} attribute.
         *
         * @param isLobeFormat
         *            The value for isLobeFormat
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isLobeFormat(boolean isLobeFormat)
        {
            this.isLobeFormat = isLobeFormat;
            return this;
        }

        /**
         * Initializes the optional value {@link SdqVlf#isLobeFormat() isLobeFormat} to isLobeFormat.
         *
         * @param isLobeFormat
         *            The value for isLobeFormat
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isLobeFormat(Optional<Boolean> isLobeFormat)
        {
            // An empty Optional resets the attribute to absent even if a value was set earlier,
            // and a null Optional throws here.
            this.isLobeFormat = isLobeFormat.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link SdqVlf#getLobeNumber() lobeNumber} attribute.
         *
         * @param lobeNumber
         *            The value for lobeNumber
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder lobeNumber(byte lobeNumber)
        {
            this.lobeNumber = lobeNumber;
            return this;
        }

        /**
         * Initializes the optional value {@link SdqVlf#getLobeNumber() lobeNumber} to lobeNumber.
         *
         * @param lobeNumber
         *            The value for lobeNumber
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder lobeNumber(Optional<Byte> lobeNumber)
        {
            this.lobeNumber = lobeNumber.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link SdqVlf#isLooseTimingFeatureAveraged() isLooseTimingFeatureAveraged}
         * attribute.
         *
         * @param isLooseTimingFeatureAveraged
         *            The value for isLooseTimingFeatureAveraged
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isLooseTimingFeatureAveraged(boolean isLooseTimingFeatureAveraged)
        {
            this.isLooseTimingFeatureAveraged = isLooseTimingFeatureAveraged;
            return this;
        }

        /**
         * Initializes the optional value {@link SdqVlf#isLooseTimingFeatureAveraged() isLooseTimingFeatureAveraged} to
         * isLooseTimingFeatureAveraged.
         *
         * @param isLooseTimingFeatureAveraged
         *            The value for isLooseTimingFeatureAveraged
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isLooseTimingFeatureAveraged(Optional<Boolean> isLooseTimingFeatureAveraged)
        {
            this.isLooseTimingFeatureAveraged = isLooseTimingFeatureAveraged.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the
         * {@link SdqVlf#isOriginalPolarityNegative() isOriginalPolarityNegative} attribute.
         *
         * @param isOriginalPolarityNegative
         *            The value for isOriginalPolarityNegative
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isOriginalPolarityNegative(boolean isOriginalPolarityNegative)
        {
            this.isOriginalPolarityNegative = isOriginalPolarityNegative;
            return this;
        }

        /**
         * Initializes the optional value {@link SdqVlf#isOriginalPolarityNegative() isOriginalPolarityNegative} to
         * isOriginalPolarityNegative.
         *
         * @param isOriginalPolarityNegative
         *            The value for isOriginalPolarityNegative
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isOriginalPolarityNegative(Optional<Boolean> isOriginalPolarityNegative)
        {
            this.isOriginalPolarityNegative = isOriginalPolarityNegative.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link SdqVlf#isFinalPolarityNegative() isFinalPolarityNegative}
         * attribute.
         *
         * @param isFinalPolarityNegative
         *            The value for isFinalPolarityNegative
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isFinalPolarityNegative(boolean isFinalPolarityNegative)
        {
            this.isFinalPolarityNegative = isFinalPolarityNegative;
            return this;
        }

        /**
         * Initializes the optional value {@link SdqVlf#isFinalPolarityNegative() isFinalPolarityNegative} to
         * isFinalPolarityNegative.
         *
         * @param isFinalPolarityNegative
         *            The value for isFinalPolarityNegative
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isFinalPolarityNegative(Optional<Boolean> isFinalPolarityNegative)
        {
            this.isFinalPolarityNegative = isFinalPolarityNegative.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link SdqVlf#isAmpPeak() isAmpPeak} attribute.
         *
         * @param isAmpPeak
         *            The value for isAmpPeak
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isAmpPeak(boolean isAmpPeak)
        {
            this.isAmpPeak = isAmpPeak;
            return this;
        }

        /**
         * Initializes the optional value {@link SdqVlf#isAmpPeak() isAmpPeak} to isAmpPeak.
         *
         * @param isAmpPeak
         *            The value for isAmpPeak
         * 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isAmpPeak(Optional<Boolean> isAmpPeak)
        {
            this.isAmpPeak = isAmpPeak.orElse(null);
            return this;
        }

        /**
         * Builds a new {@link ImmutableSdqVlf
         * ImmutableSdqVlf}.
         *
         * @return An immutable instance of SdqVlf
         */
        public ImmutableSdqVlf build()
        {
            // Each call makes a new instance from the builder's current values. The instance holds
            // the same immutable boxed values, so later builder changes do not affect it, and
            // build() can be called again to get another instance.
            return new ImmutableSdqVlf(this.isLobeFormat, this.lobeNumber, this.isLooseTimingFeatureAveraged,
                    this.isOriginalPolarityNegative, this.isFinalPolarityNegative, this.isAmpPeak);
        }
    }
}

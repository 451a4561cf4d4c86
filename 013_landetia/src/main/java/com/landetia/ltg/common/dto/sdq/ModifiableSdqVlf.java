package com.landetia.ltg.common.dto.sdq;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Mutable counterpart of SdqVlf in which every attribute is an Optional and no field is ever null.
 * An empty Optional means the attribute is unset. Instances are not safe to share between threads
 * without external locking.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableSdqVlf implements SdqVlf {
    private Optional<Boolean> isLobeFormat;
    private Optional<Byte> lobeNumber;
    private Optional<Boolean> isLooseTimingFeatureAveraged;
    private Optional<Boolean> isOriginalPolarityNegative;
    private Optional<Boolean> isFinalPolarityNegative;
    private Optional<Boolean> isAmpPeak;

    /**
     * Private, so instances come only from create(). Every attribute starts empty, so every getter
     * returns a non-null Optional from the start.
     */
    private ModifiableSdqVlf() {
        this.isLobeFormat = Optional.empty();
        this.lobeNumber = Optional.empty();
        this.isLooseTimingFeatureAveraged = Optional.empty();
        this.isOriginalPolarityNegative = Optional.empty();
        this.isFinalPolarityNegative = Optional.empty();
        this.isAmpPeak = Optional.empty();
    }

    /**
     * Creates a builder for {@link ModifiableSdqVlf SdqVlf}.
     * @return A new SdqVlf builder
     */
    public static ModifiableSdqVlf create() {
        return new ModifiableSdqVlf();
    }

    /**
     * Getters hand back the stored Optional itself, so an unset attribute reads as
     * Optional.empty() rather than null.
     */
    @Override
    public final Optional<Boolean> isLobeFormat() {
        return this.isLobeFormat;
    }

    @Override
    public final Optional<Byte> getLobeNumber() {
        return this.lobeNumber;
    }

    @Override
    public final Optional<Boolean> isLooseTimingFeatureAveraged() {
        return this.isLooseTimingFeatureAveraged;
    }

    @Override
    public final Optional<Boolean> isOriginalPolarityNegative() {
        return this.isOriginalPolarityNegative;
    }

    @Override
    public final Optional<Boolean> isFinalPolarityNegative() {
        return this.isFinalPolarityNegative;
    }

    @Override
    public final Optional<Boolean> isAmpPeak() {
        return this.isAmpPeak;
    }

    /**
     * Resets all attributes to empty.
     *
     * @return A modified reference to the `this` object.
     */
    @SuppressWarnings("UnusedReturnValue")
    public ModifiableSdqVlf clear() {
        this.isLobeFormat = Optional.empty();
        this.lobeNumber = Optional.empty();
        this.isLooseTimingFeatureAveraged = Optional.empty();
        this.isOriginalPolarityNegative = Optional.empty();
        this.isFinalPolarityNegative = Optional.empty();
        this.isAmpPeak = Optional.empty();
        return this;
    }

    /**
     * Copy the given instance into this class's attributes.
     *
     * @param instance The existing instance whose attributes will be used to initialize this object's attributes
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf from(final SdqVlf instance) {
        // A null instance throws NullPointerException before anything is copied. Only attributes
        // present in the source are copied, and an empty one leaves this object's current value in
        // place, so from() merges rather than replaces. Call clear() first to get an exact copy.
        Objects.requireNonNull(instance, "instance");
        final Optional<Boolean> isLobeFormat = instance.isLobeFormat();
        if (isLobeFormat.isPresent()) {
            setIsLobeFormat(isLobeFormat);
        }
        final Optional<Byte> lobeNumber = instance.getLobeNumber();
        if (lobeNumber.isPresent()) {
            setLobeNumber(lobeNumber);
        }
        final Optional<Boolean> isLooseTimingFeatureAveraged = instance.isLooseTimingFeatureAveraged();
        if (isLooseTimingFeatureAveraged.isPresent()) {
            setIsLooseTimingFeatureAveraged(isLooseTimingFeatureAveraged);
        }
        final Optional<Boolean> isOriginalPolarityNegative = instance.isOriginalPolarityNegative();
        if (isOriginalPolarityNegative.isPresent()) {
            setIsOriginalPolarityNegative(isOriginalPolarityNegative);
        }
        final Optional<Boolean> isFinalPolarityNegative = instance.isFinalPolarityNegative();
        if (isFinalPolarityNegative.isPresent()) {
            setIsFinalPolarityNegative(isFinalPolarityNegative);
        }
        final Optional<Boolean> isAmpPeak = instance.isAmpPeak();
        if (isAmpPeak.isPresent()) {
            setIsAmpPeak(isAmpPeak);
        }
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableSdqVlf#isLobeFormat() isLobeFormat} attribute.
     * @param isLobeFormat The value for isLobeFormat
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsLobeFormat(final boolean isLobeFormat) {
        this.isLobeFormat = Optional.of(isLobeFormat);
        return this;
    }

    /**
     * Initializes the optional value {@link ModifiableSdqVlf#isLobeFormat() isLobeFormat} to isLobeFormat.
     * @param isLobeFormat The value for isLobeFormat
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsLobeFormat(final Optional<Boolean> isLobeFormat) {
        // A null argument throws NullPointerException naming the attribute. Optional.empty() is
        // accepted and unsets the attribute.
        this.isLobeFormat = Objects.requireNonNull(isLobeFormat, "isLobeFormat");
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableSdqVlf#getLobeNumber() lobeNumber} attribute.
     * @param lobeNumber The value for lobeNumber
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setLobeNumber(final byte lobeNumber) {
        // The byte parameter limits the lobe number to -128 through 127. The value is boxed into
        // the stored Optional.
        this.lobeNumber = Optional.of(lobeNumber);
        return this;
    }

    /**
     * Initializes the optional value {@link ModifiableSdqVlf#getLobeNumber() lobeNumber} to lobeNumber.
     * @param lobeNumber The value for lobeNumber
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setLobeNumber(final Optional<Byte> lobeNumber) {
        // As with the other Optional setters, null is rejected and Optional.empty() unsets the
        // attribute.
        this.lobeNumber = Objects.requireNonNull(lobeNumber, "lobeNumber");
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableSdqVlf#isLooseTimingFeatureAveraged() isLooseTimingFeatureAveraged} attribute.
     * @param isLooseTimingFeatureAveraged The value for isLooseTimingFeatureAveraged
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsLooseTimingFeatureAveraged(final boolean isLooseTimingFeatureAveraged) {
        this.isLooseTimingFeatureAveraged = Optional.of(isLooseTimingFeatureAveraged);
        return this;
    }

    /**
     * Initializes the optional value {@link ModifiableSdqVlf#isLooseTimingFeatureAveraged() isLooseTimingFeatureAveraged} to isLooseTimingFeatureAveraged.
     * @param isLooseTimingFeatureAveraged The value for isLooseTimingFeatureAveraged
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsLooseTimingFeatureAveraged(final Optional<Boolean> isLooseTimingFeatureAveraged) {
        this.isLooseTimingFeatureAveraged = Objects.requireNonNull(isLooseTimingFeatureAveraged, "isLooseTimingFeatureAveraged");
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableSdqVlf#isOriginalPolarityNegative() isOriginalPolarityNegative} attribute.
     * @param isOriginalPolarityNegative The value for isOriginalPolarityNegative
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsOriginalPolarityNegative(final boolean isOriginalPolarityNegative) {
        this.isOriginalPolarityNegative = Optional.of(isOriginalPolarityNegative);
        return this;
    }

    /**
     * Initializes the optional value {@link ModifiableSdqVlf#isOriginalPolarityNegative() isOriginalPolarityNegative} to isOriginalPolarityNegative.
     * @param isOriginalPolarityNegative The value for isOriginalPolarityNegative
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsOriginalPolarityNegative(final Optional<Boolean> isOriginalPolarityNegative) {
        this.isOriginalPolarityNegative = Objects.requireNonNull(isOriginalPolarityNegative, "isOriginalPolarityNegative");
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableSdqVlf#isFinalPolarityNegative() isFinalPolarityNegative} attribute.
     * @param isFinalPolarityNegative The value for isFinalPolarityNegative
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsFinalPolarityNegative(final boolean isFinalPolarityNegative) {
        this.isFinalPolarityNegative = Optional.of(isFinalPolarityNegative);
        return this;
    }

    /**
     * Initializes the optional value {@link ModifiableSdqVlf#isFinalPolarityNegative() isFinalPolarityNegative} to isFinalPolarityNegative.
     * @param isFinalPolarityNegative The value for isFinalPolarityNegative
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsFinalPolarityNegative(final Optional<Boolean> isFinalPolarityNegative) {
        this.isFinalPolarityNegative = Objects.requireNonNull(isFinalPolarityNegative, "isFinalPolarityNegative");
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableSdqVlf#isAmpPeak() isAmpPeak} attribute.
     * @param isAmpPeak The value for isAmpPeak
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsAmpPeak(final boolean isAmpPeak) {
        this.isAmpPeak = Optional.of(isAmpPeak);
        return this;
    }

    /**
     * Initializes the optional value {@link ModifiableSdqVlf#isAmpPeak() isAmpPeak} to isAmpPeak.
     * @param isAmpPeak The value for isAmpPeak
     * @return A modified reference to the `this` object.
     */
    public ModifiableSdqVlf setIsAmpPeak(final Optional<Boolean> isAmpPeak) {
        this.isAmpPeak = Objects.requireNonNull(isAmpPeak, "isAmpPeak");
        return this;
    }

    /**
     * @return True if all required attributes are set
     */
    public final boolean isInitialized() {
        // No attribute is required, because each one may stay empty, so this always returns true.
        return true;
    }

    /**
     * Creates an immutable copy of this {@link ModifiableSdqVlf SdqVlf}.
     * @return A new immutable SdqVlf instance
     */
    public final ImmutableSdqVlf toImmutable() {
        return ImmutableSdqVlf.copyOf(this);
    }

    /**
     * This instance is equal to all instances of {@code ModifiableSdqVlf} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable final Object another) {
        if (this == another) return true;
        // The instanceof check admits only ModifiableSdqVlf, so an ImmutableSdqVlf or other SdqVlf
        // holding the same values is never equal to this object.
        if (!(another instanceof ModifiableSdqVlf)) return false;
        final ModifiableSdqVlf other = (ModifiableSdqVlf) another;
        return equalTo(other);
    }

    private boolean equalTo(final ModifiableSdqVlf another) {
        // Optional equality treats two empty values as equal, so two fresh instances compare
        // equal. hashCode reads the same six fields in the same order to stay consistent with
        // this.
        return this.isLobeFormat.equals(another.isLobeFormat)
            && this.lobeNumber.equals(another.lobeNumber)
            && this.isLooseTimingFeatureAveraged.equals(another.isLooseTimingFeatureAveraged)
            && this.isOriginalPolarityNegative.equals(another.isOriginalPolarityNegative)
            && this.isFinalPolarityNegative.equals(another.isFinalPolarityNegative)
            && this.isAmpPeak.equals(another.isAmpPeak);
    }

    /**
     * Returns a hash code value for this {@code ModifiableSdqVlf} instance.
     * @return A hashCode value
     */
    @Override
    public int hashCode() {
        // Each step computes h * 33 + field hash, since h + (h << 5) equals 33h, and int overflow
        // wraps silently. For example, an empty isLobeFormat hashes to 0, so after the first step
        // h is 5381 * 33 = 177573.
        int h = 5381;
        h += (h << 5) + isLobeFormat.hashCode();
        h += (h << 5) + lobeNumber.hashCode();
        h += (h << 5) + isLooseTimingFeatureAveraged.hashCode();
        h += (h << 5) + isOriginalPolarityNegative.hashCode();
        h += (h << 5) + isFinalPolarityNegative.hashCode();
        h += (h << 5) + isAmpPeak.hashCode();
        return h;
    }

    /**
     * Prints the attribute values of {@code ModifiableSdqVlf}.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        // Values print in Optional form, for example isLobeFormat=Optional.empty or
        // lobeNumber=Optional[3].
        return "ModifiableSdqVlf{"
            + "isLobeFormat=" + isLobeFormat()
            + ", lobeNumber=" + getLobeNumber()
            + ", isLooseTimingFeatureAveraged=" + isLooseTimingFeatureAveraged()
            + ", isOriginalPolarityNegative=" + isOriginalPolarityNegative()
            + ", isFinalPolarityNegative=" + isFinalPolarityNegative()
            + ", isAmpPeak=" + isAmpPeak()
            + "}";
    }
}

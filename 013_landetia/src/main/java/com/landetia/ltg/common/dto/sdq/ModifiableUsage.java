package com.landetia.ltg.common.dto.sdq;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Mutable counterpart of Usage that stores plain booleans plus one bit per attribute in optBits,
 * recording whether that attribute has been set. An unset attribute reads as the Usage default,
 * not as the stored field. Not safe to share between threads without external locking.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableUsage implements Usage {
    /**
     * Each attribute owns a distinct single bit (1, 2, 4, 8). A new attribute needs the next free
     * power of two, plus handling in clear(), its setter, its unset method and its IsSet check.
     */
    private static final long OPT_BIT_IS_UNKNOWN = 0x1L;
    private static final long OPT_BIT_IS_AZIMUTH_USED = 0x2L;
    private static final long OPT_BIT_IS_TIME_USED = 0x4L;
    private static final long OPT_BIT_IS_SIGNAL_USED = 0x8L;
    private long optBits;
    private boolean isUnknown;
    private boolean isAzimuthUsed;
    private boolean isTimeUsed;
    private boolean isSignalUsed;

    private ModifiableUsage() {}

    /**
     * Creates a builder for {@link ModifiableUsage Usage}.
     * @return A new Usage builder
     */
    public static ModifiableUsage create() {
        return new ModifiableUsage();
    }

    @Override
    public final boolean isUnknown() {
        // The stored field is read only when its bit is set. Otherwise the interface default
        // applies, even though the field holds false.
        return isUnknownIsSet()
            ? this.isUnknown
            : Usage.super.isUnknown();
    }

    @Override
    public final boolean isAzimuthUsed() {
        return isAzimuthUsedIsSet()
            ? this.isAzimuthUsed
            : Usage.super.isAzimuthUsed();
    }

    @Override
    public final boolean isTimeUsed() {
        return isTimeUsedIsSet()
            ? this.isTimeUsed
            : Usage.super.isTimeUsed();
    }

    @Override
    public final boolean isSignalUsed() {
        return isSignalUsedIsSet()
            ? this.isSignalUsed
            : Usage.super.isSignalUsed();
    }

    /**
     * Resets all attributes to unset.
     *
     * @return A modified reference to the `this` object.
     */
    @SuppressWarnings("UnusedReturnValue")
    public ModifiableUsage clear() {
        // Zeroing optBits makes every getter fall back to the Usage defaults again.
        this.optBits = 0L;
        this.isUnknown = false;
        this.isAzimuthUsed = false;
        this.isTimeUsed = false;
        this.isSignalUsed = false;
        return this;
    }

    /**
     * Copy the given instance into this class's attributes.
     *
     * @param instance The existing instance whose attributes will be used to initialize this object's attributes
     * @return A modified reference to the `this` object.
     */
    public ModifiableUsage from(final Usage instance) {
        Objects.requireNonNull(instance, "instance");
        // Copies every value read through the source's getters, including values the source only
        // takes from defaults. Afterwards all four bits are set, and later default values no
        // longer show through. Unlike ModifiableSdqVlf.from(), nothing is skipped.
        setIsUnknown(instance.isUnknown());
        setIsAzimuthUsed(instance.isAzimuthUsed());
        setIsTimeUsed(instance.isTimeUsed());
        setIsSignalUsed(instance.isSignalUsed());
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableUsage#isUnknown() isUnknown} attribute.
     * @param isUnknown The value for isUnknown
     * @return A modified reference to the `this` object.
     */
    public ModifiableUsage setIsUnknown(final boolean isUnknown) {
        this.isUnknown = isUnknown;
        // OR sets this attribute's bit and leaves the other bits as they were.
        this.optBits |= OPT_BIT_IS_UNKNOWN;
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableUsage#isAzimuthUsed() isAzimuthUsed} attribute.
     * @param isAzimuthUsed The value for isAzimuthUsed
     * @return A modified reference to the `this` object.
     */
    public ModifiableUsage setIsAzimuthUsed(final boolean isAzimuthUsed) {
        this.isAzimuthUsed = isAzimuthUsed;
        this.optBits |= OPT_BIT_IS_AZIMUTH_USED;
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableUsage#isTimeUsed() isTimeUsed} attribute.
     * @param isTimeUsed The value for isTimeUsed
     * @return A modified reference to the `this` object.
     */
    public ModifiableUsage setIsTimeUsed(final boolean isTimeUsed) {
        this.isTimeUsed = isTimeUsed;
        this.optBits |= OPT_BIT_IS_TIME_USED;
        return this;
    }

    /**
     * Initializes the value for the {@link ModifiableUsage#isSignalUsed() isSignalUsed} attribute.
     * @param isSignalUsed The value for isSignalUsed
     * @return A modified reference to the `this` object.
     */
    public ModifiableUsage setIsSignalUsed(final boolean isSignalUsed) {
        this.isSignalUsed = isSignalUsed;
        this.optBits |= OPT_BIT_IS_SIGNAL_USED;
        return this;
    }

    public final boolean isUnknownIsSet() {
        return (optBits & OPT_BIT_IS_UNKNOWN) != 0;
    }

    public final boolean isAzimuthUsedIsSet() {
        return (optBits & OPT_BIT_IS_AZIMUTH_USED) != 0;
    }

    public final boolean isTimeUsedIsSet() {
        return (optBits & OPT_BIT_IS_TIME_USED) != 0;
    }

    public final boolean isSignalUsedIsSet() {
        return (optBits & OPT_BIT_IS_SIGNAL_USED) != 0;
    }

    /**
     * Clears the value of the 'isUnknown' attribute back to its default in this modifiable instance.
     * @return {@code this} modifiable instance (for use in chained method call)
     */
    public final ModifiableUsage unsetIsUnknown() {
        // AND with the complement clears only this attribute's bit. The field reset to false is
        // not read while the bit is clear.
        this.optBits &= ~OPT_BIT_IS_UNKNOWN;
        this.isUnknown = false;
        return this;
    }

    /**
     * Clears the value of the 'isAzimuthUsed' attribute back to its default in this modifiable instance.
     * @return {@code this} modifiable instance (for use in chained method call)
     */
    public final ModifiableUsage unsetIsAzimuthUsed() {
        this.optBits &= ~OPT_BIT_IS_AZIMUTH_USED;
        this.isAzimuthUsed = false;
        return this;
    }

    /**
     * Clears the value of the 'isTimeUsed' attribute back to its default in this modifiable instance.
     * @return {@code this} modifiable instance (for use in chained method call)
     */
    public final ModifiableUsage unsetIsTimeUsed() {
        this.optBits &= ~OPT_BIT_IS_TIME_USED;
        this.isTimeUsed = false;
        return this;
    }

    /**
     * Clears the value of the 'isSignalUsed' attribute back to its default in this modifiable instance.
     * @return {@code this} modifiable instance (for use in chained method call)
     */
    public final ModifiableUsage unsetIsSignalUsed() {
        this.optBits &= ~OPT_BIT_IS_SIGNAL_USED;
        this.isSignalUsed = false;
        return this;
    }

    /**
     * @return True if all required attributes are set
     */
    public final boolean isInitialized() {
        // Every attribute has a default, so nothing is required and this always returns true.
        return true;
    }

    /**
     * Creates an immutable copy of this {@link ModifiableUsage Usage}.
     * @return A new immutable Usage instance
     */
    public final ImmutableUsage toImmutable() {
        return ImmutableUsage.copyOf(this);
    }

    /**
     * This instance is equal to all instances of {@code ModifiableUsage} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable final Object another) {
        if (this == another) return true;
        if (!(another instanceof ModifiableUsage))
            return false;
        final ModifiableUsage other = (ModifiableUsage) another;
        return equalTo(other);
    }

    private boolean equalTo(ModifiableUsage another) {
        // Compares getter results, not fields or bits, so an unset attribute equals one explicitly
        // set to its default value.
        final var isUnknown = this.isUnknown();
        final var isAzimuthUsed = this.isAzimuthUsed();
        final var isTimeUsed = this.isTimeUsed();
        final var isSignalUsed = this.isSignalUsed();
        return isUnknown == another.isUnknown()
                && isAzimuthUsed == another.isAzimuthUsed()
                && isTimeUsed == another.isTimeUsed()
                && isSignalUsed == another.isSignalUsed()
                ;
    }

    /**
     * Returns a hash code value for this {@code ModifiableUsage} instance.
     *
     * @return A hashCode value
     */
    @Override
    public int hashCode() {
        // Uses the same h * 33 + value scheme over getter results, matching equals.
        // Boolean.hashCode gives 1231 for true and 1237 for false, so a false isUnknown makes the
        // first step 177573 + 1237 = 178810.
        int h = 5381;

        final var isUnknown = this.isUnknown();
        h += (h << 5) + Boolean.hashCode(isUnknown);

        final var isAzimuthUsed = this.isAzimuthUsed();
        h += (h << 5) + Boolean.hashCode(isAzimuthUsed);

        final var isTimeUsed = this.isTimeUsed();
        h += (h << 5) + Boolean.hashCode(isTimeUsed);

        final var isSignalUsed = this.isSignalUsed();
        h += (h << 5) + Boolean.hashCode(isSignalUsed);

        return h;
    }

    /**
     * Prints the attribute values for {@code ModifiableUsage}.
     * @return A string representation of the attribute values
     */
    @Override
    public String toString() {
        return "ModifiableUsage"
                + "{isUnknown=" + isUnknown()
                + ", isAzimuthUsed=" + isAzimuthUsed()
                + ", isTimeUsed=" + isTimeUsed()
                + ", isSignalUsed=" + isSignalUsed()
                + "}";
    }
}

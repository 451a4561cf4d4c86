package com.landetia.ltg.common.dto.ld;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLdDamageInfo
        implements LdDamageInfo {

    /**
     * A null field means the attribute is absent, and the getters then return an empty Optional.
     * The boxed type keeps "absent" separate from 0.0f, false or 0.
     */
    @Nullable private final Float continuingCurrentDuration;
    @Nullable private final Boolean isContinuingCurrent;
    @Nullable private final Boolean isGroundStrikePointStart;
    @Nullable private final Integer numGroundStrikePts;
    @Nullable private final Float totalImpulseCharge;
    /**
     * This is a boxed Long rather than an Integer, so equality and hashing with it use Long
     * semantics; an Integer holding the same number is never equal to it.
     */
    @Nullable private final Long groundStrikePtId;
    @Nullable private final Integer numStrokesInStrike;
    @Nullable private final Float totalImpulseSpecificEnergy;
    @Nullable private final Float continuingCurrentCharge;
    @Nullable private final Float continuingCurrentSpecificEnergy;
    @Nullable private final Float probabilityAnyContinuingCurrent;
    @Nullable private final Float probabilityLongContinuingCurrent;
    @Nullable private final Float peakCurrentMagnitudeSum;
    @Nullable private final Float impulseChargePercentile;
    @Nullable private final Float impulseSpecificEnergyPercentile;

    /**
     * The constructor is private, so instances come only from Builder.build and the with-methods.
     * Nothing is range-checked: negative counts, NaN and any float in the probability or
     * percentile attributes are stored as given.
     */
    private ImmutableLdDamageInfo(
            @Nullable Float continuingCurrentDuration,
            @Nullable Boolean isContinuingCurrent,
            @Nullable Boolean isGroundStrikePointStart,
            @Nullable Integer numGroundStrikePts,
            @Nullable Float totalImpulseCharge,
            @Nullable Long groundStrikePtId,
            @Nullable Integer numStrokesInStrike,
            @Nullable Float totalImpulseSpecificEnergy,
            @Nullable Float continuingCurrentCharge,
            @Nullable Float continuingCurrentSpecificEnergy,
            @Nullable Float probabilityAnyContinuingCurrent,
            @Nullable Float probabilityLongContinuingCurrent,
            @Nullable Float peakCurrentMagnitudeSum,
            @Nullable Float impulseChargePercentile,
            @Nullable Float impulseSpecificEnergyPercentile) {
        // Parameters are positional and nine of them are Float. Swapping two of them here, in
        // build() or in a with-method compiles without error but silently moves values between
        // attributes.
        this.continuingCurrentDuration = continuingCurrentDuration;
        this.isContinuingCurrent = isContinuingCurrent;
        this.isGroundStrikePointStart = isGroundStrikePointStart;
        this.numGroundStrikePts = numGroundStrikePts;
        this.totalImpulseCharge = totalImpulseCharge;
        this.groundStrikePtId = groundStrikePtId;
        this.numStrokesInStrike = numStrokesInStrike;
        this.totalImpulseSpecificEnergy = totalImpulseSpecificEnergy;
        this.continuingCurrentCharge = continuingCurrentCharge;
        this.continuingCurrentSpecificEnergy = continuingCurrentSpecificEnergy;
        this.probabilityAnyContinuingCurrent = probabilityAnyContinuingCurrent;
        this.probabilityLongContinuingCurrent = probabilityLongContinuingCurrent;
        this.peakCurrentMagnitudeSum = peakCurrentMagnitudeSum;
        this.impulseChargePercentile = impulseChargePercentile;
        this.impulseSpecificEnergyPercentile = impulseSpecificEnergyPercentile;
    }

    /**
     * @return The value of the {@code continuingCurrentDuration} attribute
     */
    @Override
    public Optional<Float> getContinuingCurrentDuration() {
        // The result is empty exactly when the field is null; the getter never throws.
        return Optional.ofNullable(continuingCurrentDuration);
    }

    /**
     * @return The value of the {@code isContinuingCurrent} attribute
     */
    @Override
    public Optional<Boolean> isContinuingCurrent() {
        return Optional.ofNullable(isContinuingCurrent);
    }

    /**
     * @return The value of the {@code isGroundStrikePointStart} attribute
     */
    @Override
    public Optional<Boolean> isGroundStrikePointStart() {
        return Optional.ofNullable(isGroundStrikePointStart);
    }

    /**
     * @return The value of the {@code numGroundStrikePts} attribute
     */
    @Override
    public Optional<Integer> getNumGroundStrikePts() {
        return Optional.ofNullable(numGroundStrikePts);
    }

    /**
     * @return The value of the {@code totalImpulseCharge} attribute
     */
    @Override
    public Optional<Float> getTotalImpulseCharge() {
        return Optional.ofNullable(totalImpulseCharge);
    }

    /**
     * @return The value of the {@code groundStrikePtId} attribute
     */
    @Override
    public Optional<Long> getGroundStrikePtId() {
        return Optional.ofNullable(groundStrikePtId);
    }

    /**
     * @return The value of the {@code numStrokesInStrike} attribute
     */
    @Override
    public Optional<Integer> getNumStrokesInStrike() {
        return Optional.ofNullable(numStrokesInStrike);
    }

    /**
     * @return The value of the {@code totalImpulseSpecificEnergy} attribute
     */
    @Override
    public Optional<Float> getTotalImpulseSpecificEnergy() {
        return Optional.ofNullable(totalImpulseSpecificEnergy);
    }

    /**
     * @return The value of the {@code continuingCurrentCharge} attribute
     */
    @Override
    public Optional<Float> getContinuingCurrentCharge() {
        return Optional.ofNullable(continuingCurrentCharge);
    }

    /**
     * @return The value of the {@code continuingCurrentSpecificEnergy} attribute
     */
    @Override
    public Optional<Float> getContinuingCurrentSpecificEnergy() {
        return Optional.ofNullable(continuingCurrentSpecificEnergy);
    }

    /**
     * @return The value of the {@code probabilityAnyContinuingCurrent} attribute
     */
    @Override
    public Optional<Float> getProbabilityAnyContinuingCurrent() {
        return Optional.ofNullable(probabilityAnyContinuingCurrent);
    }

    /**
     * @return The value of the {@code probabilityLongContinuingCurrent} attribute
     */
    @Override
    public Optional<Float> getProbabilityLongContinuingCurrent() {
        return Optional.ofNullable(probabilityLongContinuingCurrent);
    }

    /**
     * @return The value of the {@code peakCurrentMagnitudeSum} attribute
     */
    @Override
    public Optional<Float> getPeakCurrentMagnitudeSum() {
        return Optional.ofNullable(peakCurrentMagnitudeSum);
    }

    /**
     * @return The value of the {@code impulseChargePercentile} attribute
     */
    @Override
    public Optional<Float> getImpulseChargePercentile() {
        return Optional.ofNullable(impulseChargePercentile);
    }

    /**
     * @return The value of the {@code impulseSpecificEnergyPercentile} attribute
     */
    @Override
    public Optional<Float> getImpulseSpecificEnergyPercentile() {
        return Optional.ofNullable(impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * continuingCurrentDuration} attribute. A value strict bits equality used to compare attribute
     * values.
     *
     * @param value A new value for continuingCurrentDuration
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withContinuingCurrentDuration(float value) {
        // Autoboxing means this overload always stores a value and can never clear the attribute;
        // only the Optional overload can make it empty again.
        @Nullable final Float newValue = value;
        // When the boxed value equals the current one, this is returned rather than a copy, so
        // callers cannot use identity to detect a change. Because the comparison is by bits,
        // passing -0.0f to an instance holding 0.0f returns a new instance, while passing NaN to
        // an instance holding NaN returns this.
        if (Objects.equals(this.continuingCurrentDuration, newValue)) return this;
        return new ImmutableLdDamageInfo(
                newValue,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * continuingCurrentDuration} attribute.
     *
     * @param optional The value for continuingCurrentDuration
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withContinuingCurrentDuration(Optional<Float> optional) {
        // An empty Optional clears the attribute to null, so the getter then returns empty. A null
        // Optional reference throws NullPointerException here, before any copy is made.
        @Nullable final Float value = optional.orElse(null);
        // If both the stored value and the Optional are empty, null equals null and this is
        // returned unchanged.
        if (Objects.equals(this.continuingCurrentDuration, value)) return this;
        return new ImmutableLdDamageInfo(
                value,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * isContinuingCurrent} attribute. A value strict bits equality used to compare attribute
     * values.
     *
     * @param value A new value for isContinuingCurrent
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withIsContinuingCurrent(boolean value) {
        // Autoboxing here always yields Boolean.TRUE or Boolean.FALSE, so this overload can set
        // the flag but never clear it.
        @Nullable final Boolean newValue = value;
        // An absent flag differs from false, so calling this with false on an instance whose flag
        // is empty creates a new instance with the flag present.
        if (Objects.equals(this.isContinuingCurrent, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                newValue,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * isContinuingCurrent} attribute.
     *
     * @param optional The value for isContinuingCurrent
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withIsContinuingCurrent(Optional<Boolean> optional) {
        // An empty Optional makes the flag absent again, which the primitive overload cannot do.
        @Nullable final Boolean value = optional.orElse(null);
        if (Objects.equals(this.isContinuingCurrent, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                value,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * isGroundStrikePointStart} attribute. A value strict bits equality used to compare attribute
     * values.
     *
     * @param value A new value for isGroundStrikePointStart
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withIsGroundStrikePointStart(boolean value) {
        // This is the same boxing as the other Boolean overload; only the Optional overload below
        // can clear this flag.
        @Nullable final Boolean newValue = value;
        // A repeat of the stored true or false returns this; a stored null never matches a
        // primitive argument.
        if (Objects.equals(this.isGroundStrikePointStart, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                newValue,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * isGroundStrikePointStart} attribute.
     *
     * @param optional The value for isGroundStrikePointStart
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withIsGroundStrikePointStart(Optional<Boolean> optional) {
        // A null Optional reference throws NullPointerException; an empty one clears the flag.
        @Nullable final Boolean value = optional.orElse(null);
        if (Objects.equals(this.isGroundStrikePointStart, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                value,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * numGroundStrikePts} attribute. A value strict bits equality used to compare attribute values.
     *
     * @param value A new value for numGroundStrikePts
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withNumGroundStrikePts(int value) {
        // The boxed Integer is compared by value, so repeating the stored count returns this. Zero
        // and negative counts are accepted and stored like any other value.
        @Nullable final Integer newValue = value;
        if (Objects.equals(this.numGroundStrikePts, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                newValue,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * numGroundStrikePts} attribute.
     *
     * @param optional The value for numGroundStrikePts
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withNumGroundStrikePts(Optional<Integer> optional) {
        // An empty Optional clears the count, which zero does not: 0 is stored as a present value.
        @Nullable final Integer value = optional.orElse(null);
        if (Objects.equals(this.numGroundStrikePts, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                value,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * totalImpulseCharge} attribute. A value strict bits equality used to compare attribute values.
     *
     * @param value A new value for totalImpulseCharge
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withTotalImpulseCharge(float value) {
        // Bits comparison again: 0.0f and -0.0f count as different values and yield a new
        // instance.
        @Nullable final Float newValue = value;
        if (Objects.equals(this.totalImpulseCharge, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                newValue,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * totalImpulseCharge} attribute.
     *
     * @param optional The value for totalImpulseCharge
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withTotalImpulseCharge(Optional<Float> optional) {
        // An empty Optional clears the charge; there is no primitive value that means absent.
        @Nullable final Float value = optional.orElse(null);
        if (Objects.equals(this.totalImpulseCharge, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                value,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * groundStrikePtId} attribute. A value strict bits equality used to compare attribute values.
     *
     * @param value A new value for groundStrikePtId
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withGroundStrikePtId(long value) {
        // Boxing to Long matches the field type, so Objects.equals compares like with like. Any
        // long, including 0 or negative, is stored as present.
        @Nullable final Long newValue = value;
        // When the id is already equal, this is returned and no new instance is made.
        if (Objects.equals(this.groundStrikePtId, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                newValue,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * groundStrikePtId} attribute.
     *
     * @param optional The value for groundStrikePtId
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withGroundStrikePtId(Optional<Long> optional) {
        // The only way to remove an id once set is an empty Optional here or in the Builder.
        @Nullable final Long value = optional.orElse(null);
        if (Objects.equals(this.groundStrikePtId, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                value,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * numStrokesInStrike} attribute. A value strict bits equality used to compare attribute values.
     *
     * @param value A new value for numStrokesInStrike
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withNumStrokesInStrike(int value) {
        // Repeating the stored stroke count returns this; no relation to numGroundStrikePts is
        // checked.
        @Nullable final Integer newValue = value;
        if (Objects.equals(this.numStrokesInStrike, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                newValue,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * numStrokesInStrike} attribute.
     *
     * @param optional The value for numStrokesInStrike
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withNumStrokesInStrike(Optional<Integer> optional) {
        // An empty Optional clears the count; the primitive overload can only set it.
        @Nullable final Integer value = optional.orElse(null);
        if (Objects.equals(this.numStrokesInStrike, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                value,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * totalImpulseSpecificEnergy} attribute. A value strict bits equality used to compare attribute
     * values.
     *
     * @param value A new value for totalImpulseSpecificEnergy
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withTotalImpulseSpecificEnergy(float value) {
        // NaN passed to an instance already holding NaN returns this, because Float.equals treats
        // identical NaN bits as equal.
        @Nullable final Float newValue = value;
        if (Objects.equals(this.totalImpulseSpecificEnergy, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                newValue,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * totalImpulseSpecificEnergy} attribute.
     *
     * @param optional The value for totalImpulseSpecificEnergy
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withTotalImpulseSpecificEnergy(Optional<Float> optional) {
        // A null Optional throws NullPointerException; an empty one clears the attribute.
        @Nullable final Float value = optional.orElse(null);
        if (Objects.equals(this.totalImpulseSpecificEnergy, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                value,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * continuingCurrentCharge} attribute. A value strict bits equality used to compare attribute
     * values.
     *
     * @param value A new value for continuingCurrentCharge
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withContinuingCurrentCharge(float value) {
        // Comparison is by bits, so values that compare equal with == may still yield a new
        // instance, as with 0.0f and -0.0f.
        @Nullable final Float newValue = value;
        if (Objects.equals(this.continuingCurrentCharge, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                newValue,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * continuingCurrentCharge} attribute.
     *
     * @param optional The value for continuingCurrentCharge
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withContinuingCurrentCharge(Optional<Float> optional) {
        // Absent and 0.0f are different states; only an empty Optional gives absent.
        @Nullable final Float value = optional.orElse(null);
        if (Objects.equals(this.continuingCurrentCharge, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                value,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * continuingCurrentSpecificEnergy} attribute. A value strict bits equality used to compare
     * attribute values.
     *
     * @param value A new value for continuingCurrentSpecificEnergy
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withContinuingCurrentSpecificEnergy(float value) {
        // If the value is unchanged, this is returned, so repeated calls in a chain do not
        // allocate.
        @Nullable final Float newValue = value;
        if (Objects.equals(this.continuingCurrentSpecificEnergy, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                newValue,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * continuingCurrentSpecificEnergy} attribute.
     *
     * @param optional The value for continuingCurrentSpecificEnergy
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withContinuingCurrentSpecificEnergy(Optional<Float> optional) {
        // An empty Optional clears the attribute; the result compares unequal to an instance
        // holding 0.0f.
        @Nullable final Float value = optional.orElse(null);
        if (Objects.equals(this.continuingCurrentSpecificEnergy, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                value,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * probabilityAnyContinuingCurrent} attribute. A value strict bits equality used to compare
     * attribute values.
     *
     * @param value A new value for probabilityAnyContinuingCurrent
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withProbabilityAnyContinuingCurrent(float value) {
        // No range check is made: values outside 0 to 1, negatives and NaN are all stored as
        // given.
        @Nullable final Float newValue = value;
        if (Objects.equals(this.probabilityAnyContinuingCurrent, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                newValue,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * probabilityAnyContinuingCurrent} attribute.
     *
     * @param optional The value for probabilityAnyContinuingCurrent
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withProbabilityAnyContinuingCurrent(Optional<Float> optional) {
        // An empty Optional clears the probability; there is no default value.
        @Nullable final Float value = optional.orElse(null);
        if (Objects.equals(this.probabilityAnyContinuingCurrent, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                value,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * probabilityLongContinuingCurrent} attribute. A value strict bits equality used to compare
     * attribute values.
     *
     * @param value A new value for probabilityLongContinuingCurrent
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withProbabilityLongContinuingCurrent(float value) {
        // As with the other probability, the range is not checked and the comparison is by bits.
        @Nullable final Float newValue = value;
        if (Objects.equals(this.probabilityLongContinuingCurrent, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                newValue,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * probabilityLongContinuingCurrent} attribute.
     *
     * @param optional The value for probabilityLongContinuingCurrent
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withProbabilityLongContinuingCurrent(Optional<Float> optional) {
        // A null Optional throws NullPointerException; an empty one makes the attribute absent.
        @Nullable final Float value = optional.orElse(null);
        if (Objects.equals(this.probabilityLongContinuingCurrent, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                value,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * peakCurrentMagnitudeSum} attribute. A value strict bits equality used to compare attribute
     * values.
     *
     * @param value A new value for peakCurrentMagnitudeSum
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withPeakCurrentMagnitudeSum(float value) {
        // The argument is stored as given; nothing here sums or checks it.
        @Nullable final Float newValue = value;
        if (Objects.equals(this.peakCurrentMagnitudeSum, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                newValue,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * peakCurrentMagnitudeSum} attribute.
     *
     * @param optional The value for peakCurrentMagnitudeSum
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withPeakCurrentMagnitudeSum(Optional<Float> optional) {
        // An empty Optional clears the attribute; if it is already absent, this is returned.
        @Nullable final Float value = optional.orElse(null);
        if (Objects.equals(this.peakCurrentMagnitudeSum, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                value,
                this.impulseChargePercentile,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * impulseChargePercentile} attribute. A value strict bits equality used to compare attribute
     * values.
     *
     * @param value A new value for impulseChargePercentile
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withImpulseChargePercentile(float value) {
        // The percentile is not range-checked; any float, including NaN, is stored.
        @Nullable final Float newValue = value;
        if (Objects.equals(this.impulseChargePercentile, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                newValue,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * impulseChargePercentile} attribute.
     *
     * @param optional The value for impulseChargePercentile
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withImpulseChargePercentile(Optional<Float> optional) {
        // An empty Optional clears the percentile; 0.0f would be stored as present.
        @Nullable final Float value = optional.orElse(null);
        if (Objects.equals(this.impulseChargePercentile, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                value,
                this.impulseSpecificEnergyPercentile);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * impulseSpecificEnergyPercentile} attribute. A value strict bits equality used to compare
     * attribute values.
     *
     * @param value A new value for impulseSpecificEnergyPercentile
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableLdDamageInfo withImpulseSpecificEnergyPercentile(float value) {
        // This is the last positional argument, so the new value goes to the final constructor
        // slot.
        @Nullable final Float newValue = value;
        if (Objects.equals(this.impulseSpecificEnergyPercentile, newValue)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                newValue);
    }

    /**
     * Copy the current immutable object with an attribute that has been set for the {@code
     * impulseSpecificEnergyPercentile} attribute.
     *
     * @param optional The value for impulseSpecificEnergyPercentile
     * @return A modified copy of {@code this} object
     */
    public final ImmutableLdDamageInfo withImpulseSpecificEnergyPercentile(Optional<Float> optional) {
        // When the Optional is empty and the field is already null, this is returned unchanged.
        @Nullable final Float value = optional.orElse(null);
        if (Objects.equals(this.impulseSpecificEnergyPercentile, value)) return this;
        return new ImmutableLdDamageInfo(
                this.continuingCurrentDuration,
                this.isContinuingCurrent,
                this.isGroundStrikePointStart,
                this.numGroundStrikePts,
                this.totalImpulseCharge,
                this.groundStrikePtId,
                this.numStrokesInStrike,
                this.totalImpulseSpecificEnergy,
                this.continuingCurrentCharge,
                this.continuingCurrentSpecificEnergy,
                this.probabilityAnyContinuingCurrent,
                this.probabilityLongContinuingCurrent,
                this.peakCurrentMagnitudeSum,
                this.impulseChargePercentile,
                value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableLdDamageInfo} that have equal
     * attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        // This identity shortcut skips the fifteen field comparisons when an instance is compared
        // with itself.
        if (this == another) return true;

        // The instanceof test is false for null and for any other implementation of LdDamageInfo,
        // even one reporting the same values. Pass the other side through copyOf first to compare
        // by value.
        return another instanceof ImmutableLdDamageInfo
                && equalTo((ImmutableLdDamageInfo) another);
    }

    /**
     * All fifteen attributes are compared. A new attribute must be added here and, in the same
     * position, to hashCode, toString, the constructor, every with-method, the Builder fields,
     * from() and build().
     */
    private boolean equalTo(ImmutableLdDamageInfo another) {
        // Objects.equals delegates to Float.equals for the float attributes, which compares bit
        // patterns rather than using ==. So NaN equals NaN and 0.0f does not equal -0.0f. Null on
        // both sides counts as equal, so two empty attributes match.
        return Objects.equals(continuingCurrentDuration, another.continuingCurrentDuration)
                && Objects.equals(isContinuingCurrent, another.isContinuingCurrent)
                && Objects.equals(isGroundStrikePointStart, another.isGroundStrikePointStart)
                && Objects.equals(numGroundStrikePts, another.numGroundStrikePts)
                && Objects.equals(totalImpulseCharge, another.totalImpulseCharge)
                && Objects.equals(groundStrikePtId, another.groundStrikePtId)
                && Objects.equals(numStrokesInStrike, another.numStrokesInStrike)
                && Objects.equals(totalImpulseSpecificEnergy, another.totalImpulseSpecificEnergy)
                && Objects.equals(continuingCurrentCharge, another.continuingCurrentCharge)
                && Objects.equals(continuingCurrentSpecificEnergy, another.continuingCurrentSpecificEnergy)
                && Objects.equals(probabilityAnyContinuingCurrent, another.probabilityAnyContinuingCurrent)
                && Objects.equals(probabilityLongContinuingCurrent, another.probabilityLongContinuingCurrent)
                && Objects.equals(peakCurrentMagnitudeSum, another.peakCurrentMagnitudeSum)
                && Objects.equals(impulseChargePercentile, another.impulseChargePercentile)
                && Objects.equals(impulseSpecificEnergyPercentile, another.impulseSpecificEnergyPercentile);
    }

    /**
     * Computes a hash code from attributes: {@code continuingCurrentDuration}, {@code isContinuingCurrent}, {@code isGroundStrikePointStart}, {@code numGroundStrikePts}, {@code totalImpulseCharge}, {@code groundStrikePtId}, {@code numStrokesInStrike}, {@code totalImpulseSpecificEnergy}, {@code continuingCurrentCharge}, {@code continuingCurrentSpecificEnergy}, {@code probabilityAnyContinuingCurrent}, {@code probabilityLongContinuingCurrent}, {@code peakCurrentMagnitudeSum}, {@code impulseChargePercentile}, {@code impulseSpecificEnergyPercentile}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // The seed 5381 and the step h += (h << 5) + x compute h = h * 33 + x, and int overflow
        // wraps silently. For example, if the first field is null, Objects.hashCode gives 0 and h
        // becomes 5381 * 33 = 177573. Field order feeds into the result, so reordering these lines
        // keeps hashCode consistent with equals but changes every value it returns.
        int h = 5381;
        // For a Float, Objects.hashCode uses Float.hashCode, which is built from the same bit
        // pattern Float.equals compares. So NaN hashes like NaN, and 0.0f and -0.0f may hash
        // differently, in line with equalTo.
        h += (h << 5) + Objects.hashCode(continuingCurrentDuration);
        h += (h << 5) + Objects.hashCode(isContinuingCurrent);
        h += (h << 5) + Objects.hashCode(isGroundStrikePointStart);
        h += (h << 5) + Objects.hashCode(numGroundStrikePts);
        h += (h << 5) + Objects.hashCode(totalImpulseCharge);
        h += (h << 5) + Objects.hashCode(groundStrikePtId);
        h += (h << 5) + Objects.hashCode(numStrokesInStrike);
        h += (h << 5) + Objects.hashCode(totalImpulseSpecificEnergy);
        h += (h << 5) + Objects.hashCode(continuingCurrentCharge);
        h += (h << 5) + Objects.hashCode(continuingCurrentSpecificEnergy);
        h += (h << 5) + Objects.hashCode(probabilityAnyContinuingCurrent);
        h += (h << 5) + Objects.hashCode(probabilityLongContinuingCurrent);
        h += (h << 5) + Objects.hashCode(peakCurrentMagnitudeSum);
        h += (h << 5) + Objects.hashCode(impulseChargePercentile);
        // Every attribute mixed in here must also be compared in equalTo. Hashing an attribute
        // that equals ignores would give equal objects different hash codes, while comparing one
        // that is not hashed only adds collisions.
        h += (h << 5) + Objects.hashCode(impulseSpecificEnergyPercentile);
        return h;
    }

    /**
     * Prints the immutable value {@code LdDamageInfo} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        // The prefix uses the interface name, not this class name. Null attributes are skipped
        // entirely, so an instance with every field empty prints "LdDamageInfo{}". An absent
        // attribute and one that was never set look the same in the output.
        StringBuilder builder = new StringBuilder("LdDamageInfo{");
        // The first attribute needs no separator check because nothing can come before it.
        if (continuingCurrentDuration != null) {
            builder.append("continuingCurrentDuration=").append(continuingCurrentDuration);
        }
        if (isContinuingCurrent != null) {
            // The 13 is the length of the "LdDamageInfo{" prefix. A longer builder means some
            // earlier attribute was already written, so a ", " separator is due before this one.
            // The same check repeats for each later attribute, so changing the prefix means
            // changing every 13 in this method.
            if (builder.length() > 13) builder.append(", ");

            builder.append("isContinuingCurrent=").append(isContinuingCurrent);
        }
        if (isGroundStrikePointStart != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("isGroundStrikePointStart=").append(isGroundStrikePointStart);
        }
        if (numGroundStrikePts != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("numGroundStrikePts=").append(numGroundStrikePts);
        }
        if (totalImpulseCharge != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("totalImpulseCharge=").append(totalImpulseCharge);
        }
        if (groundStrikePtId != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("groundStrikePtId=").append(groundStrikePtId);
        }
        if (numStrokesInStrike != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("numStrokesInStrike=").append(numStrokesInStrike);
        }
        if (totalImpulseSpecificEnergy != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("totalImpulseSpecificEnergy=").append(totalImpulseSpecificEnergy);
        }
        if (continuingCurrentCharge != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("continuingCurrentCharge=").append(continuingCurrentCharge);
        }
        if (continuingCurrentSpecificEnergy != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("continuingCurrentSpecificEnergy=").append(continuingCurrentSpecificEnergy);
        }
        if (probabilityAnyContinuingCurrent != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("probabilityAnyContinuingCurrent=").append(probabilityAnyContinuingCurrent);
        }
        if (probabilityLongContinuingCurrent != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("probabilityLongContinuingCurrent=").append(probabilityLongContinuingCurrent);
        }
        if (peakCurrentMagnitudeSum != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("peakCurrentMagnitudeSum=").append(peakCurrentMagnitudeSum);
        }
        if (impulseChargePercentile != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("impulseChargePercentile=").append(impulseChargePercentile);
        }
        if (impulseSpecificEnergyPercentile != null) {
            if (builder.length() > 13) builder.append(", ");

            builder.append("impulseSpecificEnergyPercentile=").append(impulseSpecificEnergyPercentile);
        }
        // The closing brace is appended even when no attribute was written, so the result is never
        // just the prefix.
        return builder.append("}").toString();
    }

    /**
     * Creates an immutable copy of a {@link LdDamageInfo} value. An instance that is already an
     * {@code ImmutableLdDamageInfo} is returned as is.
     *
     * @param instance The original object to copy values from
     * @return A copied immutable LdDamageInfo instance
     */
    public static ImmutableLdDamageInfo copyOf(LdDamageInfo instance) {
        // An instance already of this class is returned as is rather than copied, since it cannot
        // change. A null argument fails the instanceof test and then throws NullPointerException
        // inside from().
        if (instance instanceof ImmutableLdDamageInfo) {
            return (ImmutableLdDamageInfo) instance;
        }
        // Any other implementation is copied attribute by attribute through its getters. Those
        // getters must return non-null Optionals, because isPresent is called on each result.
        return ImmutableLdDamageInfo.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableLdDamageInfo ImmutableLdDamageInfo}.
     * @return A new ImmutableLdDamageInfo builder
     */
    public static Builder builder() {
        // Each call returns a fresh builder with every attribute empty, so builders share no
        // state.
        return new Builder();
    }

    /**
     * Builds instances of type {@link ImmutableLdDamageInfo ImmutableLdDamageInfo}. Initialize attributes
     * and then invoke the {@link #build()} method to create an immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or
     * collection, but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder {

        /**
         * Builder fields start as null, so any attribute never set is absent in the built
         * instance.
         */
        @Nullable private Float continuingCurrentDuration;
        @Nullable private Boolean isContinuingCurrent;
        @Nullable private Boolean isGroundStrikePointStart;
        @Nullable private Integer numGroundStrikePts;
        @Nullable private Float totalImpulseCharge;
        @Nullable private Long groundStrikePtId;
        @Nullable private Integer numStrokesInStrike;
        @Nullable private Float totalImpulseSpecificEnergy;
        @Nullable private Float continuingCurrentCharge;
        @Nullable private Float continuingCurrentSpecificEnergy;
        @Nullable private Float probabilityAnyContinuingCurrent;
        @Nullable private Float probabilityLongContinuingCurrent;
        @Nullable private Float peakCurrentMagnitudeSum;
        @Nullable private Float impulseChargePercentile;
        @Nullable private Float impulseSpecificEnergyPercentile;

        /**
         * The constructor is private; builders are obtained through
         * ImmutableLdDamageInfo.builder().
         */
        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.dto.ld.LdDamageInfo} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(LdDamageInfo instance) {
            // A null instance is rejected here with the message "instance", before any field is
            // touched.
            Objects.requireNonNull(instance, "instance");
            // Only present values are copied; absent ones leave whatever the builder already
            // holds. So from() merges onto earlier setter calls or an earlier from() rather than
            // replacing them. For example, if the builder holds numStrokesInStrike 3 and the
            // instance has that attribute empty, 3 is kept.
            Optional<Float> continuingCurrentDurationOptional = instance.getContinuingCurrentDuration();
            if (continuingCurrentDurationOptional.isPresent()) {
                // The Optional setter is used, but the value is known to be present here, so this
                // call sets the attribute and never clears it.
                continuingCurrentDuration(continuingCurrentDurationOptional);
            }
            Optional<Boolean> isContinuingCurrentOptional = instance.isContinuingCurrent();
            if (isContinuingCurrentOptional.isPresent()) {
                isContinuingCurrent(isContinuingCurrentOptional);
            }
            Optional<Boolean> isGroundStrikePointStartOptional = instance.isGroundStrikePointStart();
            if (isGroundStrikePointStartOptional.isPresent()) {
                isGroundStrikePointStart(isGroundStrikePointStartOptional);
            }
            Optional<Integer> numGroundStrikePtsOptional = instance.getNumGroundStrikePts();
            if (numGroundStrikePtsOptional.isPresent()) {
                numGroundStrikePts(numGroundStrikePtsOptional);
            }
            Optional<Float> totalImpulseChargeOptional = instance.getTotalImpulseCharge();
            if (totalImpulseChargeOptional.isPresent()) {
                totalImpulseCharge(totalImpulseChargeOptional);
            }
            // The Long id is copied the same way; an empty id on the source cannot erase an id
            // already set in the builder.
            Optional<Long> groundStrikePtIdOptional = instance.getGroundStrikePtId();
            if (groundStrikePtIdOptional.isPresent()) {
                groundStrikePtId(groundStrikePtIdOptional);
            }
            Optional<Integer> numStrokesInStrikeOptional = instance.getNumStrokesInStrike();
            if (numStrokesInStrikeOptional.isPresent()) {
                numStrokesInStrike(numStrokesInStrikeOptional);
            }
            Optional<Float> totalImpulseSpecificEnergyOptional = instance.getTotalImpulseSpecificEnergy();
            if (totalImpulseSpecificEnergyOptional.isPresent()) {
                totalImpulseSpecificEnergy(totalImpulseSpecificEnergyOptional);
            }
            Optional<Float> continuingCurrentChargeOptional = instance.getContinuingCurrentCharge();
            if (continuingCurrentChargeOptional.isPresent()) {
                continuingCurrentCharge(continuingCurrentChargeOptional);
            }
            Optional<Float> continuingCurrentSpecificEnergyOptional = instance.getContinuingCurrentSpecificEnergy();
            if (continuingCurrentSpecificEnergyOptional.isPresent()) {
                continuingCurrentSpecificEnergy(continuingCurrentSpecificEnergyOptional);
            }
            Optional<Float> probabilityAnyContinuingCurrentOptional = instance.getProbabilityAnyContinuingCurrent();
            if (probabilityAnyContinuingCurrentOptional.isPresent()) {
                probabilityAnyContinuingCurrent(probabilityAnyContinuingCurrentOptional);
            }
            Optional<Float> probabilityLongContinuingCurrentOptional = instance.getProbabilityLongContinuingCurrent();
            if (probabilityLongContinuingCurrentOptional.isPresent()) {
                probabilityLongContinuingCurrent(probabilityLongContinuingCurrentOptional);
            }
            Optional<Float> peakCurrentMagnitudeSumOptional = instance.getPeakCurrentMagnitudeSum();
            if (peakCurrentMagnitudeSumOptional.isPresent()) {
                peakCurrentMagnitudeSum(peakCurrentMagnitudeSumOptional);
            }
            Optional<Float> impulseChargePercentileOptional = instance.getImpulseChargePercentile();
            if (impulseChargePercentileOptional.isPresent()) {
                impulseChargePercentile(impulseChargePercentileOptional);
            }
            Optional<Float> impulseSpecificEnergyPercentileOptional = instance.getImpulseSpecificEnergyPercentile();
            if (impulseSpecificEnergyPercentileOptional.isPresent()) {
                impulseSpecificEnergyPercentile(impulseSpecificEnergyPercentileOptional);
            }
            // Returning the builder allows from() to be chained with setters that override
            // individual copied values.
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getContinuingCurrentDuration() continuingCurrentDuration} attribute.
         * @param continuingCurrentDuration The value for continuingCurrentDuration
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder continuingCurrentDuration(float continuingCurrentDuration) {
            // The primitive is boxed and overwrites any earlier value; the last call wins, with no
            // check against the previous value.
            this.continuingCurrentDuration = continuingCurrentDuration;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getContinuingCurrentDuration() continuingCurrentDuration} to continuingCurrentDuration.
         * @param continuingCurrentDuration The value for continuingCurrentDuration
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder continuingCurrentDuration(Optional<Float> continuingCurrentDuration) {
            // An empty Optional clears a value set earlier, including one copied by from(). A null
            // Optional reference throws NullPointerException.
            this.continuingCurrentDuration = continuingCurrentDuration.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#isContinuingCurrent() isContinuingCurrent} attribute.
         * @param isContinuingCurrent The value for isContinuingCurrent
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isContinuingCurrent(boolean isContinuingCurrent) {
            // The boxed flag overwrites any earlier value and can only set it to true or false,
            // never to absent.
            this.isContinuingCurrent = isContinuingCurrent;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#isContinuingCurrent() isContinuingCurrent} to isContinuingCurrent.
         * @param isContinuingCurrent The value for isContinuingCurrent
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isContinuingCurrent(Optional<Boolean> isContinuingCurrent) {
            // An empty Optional makes the flag absent again in the builder.
            this.isContinuingCurrent = isContinuingCurrent.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#isGroundStrikePointStart() isGroundStrikePointStart} attribute.
         * @param isGroundStrikePointStart The value for isGroundStrikePointStart
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isGroundStrikePointStart(boolean isGroundStrikePointStart) {
            this.isGroundStrikePointStart = isGroundStrikePointStart;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#isGroundStrikePointStart() isGroundStrikePointStart} to isGroundStrikePointStart.
         * @param isGroundStrikePointStart The value for isGroundStrikePointStart
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isGroundStrikePointStart(Optional<Boolean> isGroundStrikePointStart) {
            this.isGroundStrikePointStart = isGroundStrikePointStart.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getNumGroundStrikePts() numGroundStrikePts} attribute.
         * @param numGroundStrikePts The value for numGroundStrikePts
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder numGroundStrikePts(int numGroundStrikePts) {
            // Zero is stored as a present count; use the Optional overload with an empty Optional
            // to leave the count absent.
            this.numGroundStrikePts = numGroundStrikePts;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getNumGroundStrikePts() numGroundStrikePts} to numGroundStrikePts.
         * @param numGroundStrikePts The value for numGroundStrikePts
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder numGroundStrikePts(Optional<Integer> numGroundStrikePts) {
            this.numGroundStrikePts = numGroundStrikePts.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getTotalImpulseCharge() totalImpulseCharge} attribute.
         * @param totalImpulseCharge The value for totalImpulseCharge
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder totalImpulseCharge(float totalImpulseCharge) {
            this.totalImpulseCharge = totalImpulseCharge;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getTotalImpulseCharge() totalImpulseCharge} to totalImpulseCharge.
         * @param totalImpulseCharge The value for totalImpulseCharge
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder totalImpulseCharge(Optional<Float> totalImpulseCharge) {
            this.totalImpulseCharge = totalImpulseCharge.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getGroundStrikePtId() groundStrikePtId} attribute.
         * @param groundStrikePtId The value for groundStrikePtId
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder groundStrikePtId(long groundStrikePtId) {
            // The Long is stored as given, with no uniqueness or sign check.
            this.groundStrikePtId = groundStrikePtId;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getGroundStrikePtId() groundStrikePtId} to groundStrikePtId.
         * @param groundStrikePtId The value for groundStrikePtId
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder groundStrikePtId(Optional<Long> groundStrikePtId) {
            // An empty Optional clears an id set earlier in the builder.
            this.groundStrikePtId = groundStrikePtId.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getNumStrokesInStrike() numStrokesInStrike} attribute.
         * @param numStrokesInStrike The value for numStrokesInStrike
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder numStrokesInStrike(int numStrokesInStrike) {
            this.numStrokesInStrike = numStrokesInStrike;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getNumStrokesInStrike() numStrokesInStrike} to numStrokesInStrike.
         * @param numStrokesInStrike The value for numStrokesInStrike
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder numStrokesInStrike(Optional<Integer> numStrokesInStrike) {
            this.numStrokesInStrike = numStrokesInStrike.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getTotalImpulseSpecificEnergy() totalImpulseSpecificEnergy} attribute.
         * @param totalImpulseSpecificEnergy The value for totalImpulseSpecificEnergy
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder totalImpulseSpecificEnergy(float totalImpulseSpecificEnergy) {
            this.totalImpulseSpecificEnergy = totalImpulseSpecificEnergy;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getTotalImpulseSpecificEnergy() totalImpulseSpecificEnergy} to totalImpulseSpecificEnergy.
         * @param totalImpulseSpecificEnergy The value for totalImpulseSpecificEnergy
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder totalImpulseSpecificEnergy(Optional<Float> totalImpulseSpecificEnergy) {
            this.totalImpulseSpecificEnergy = totalImpulseSpecificEnergy.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getContinuingCurrentCharge() continuingCurrentCharge} attribute.
         * @param continuingCurrentCharge The value for continuingCurrentCharge
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder continuingCurrentCharge(float continuingCurrentCharge) {
            this.continuingCurrentCharge = continuingCurrentCharge;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getContinuingCurrentCharge() continuingCurrentCharge} to continuingCurrentCharge.
         * @param continuingCurrentCharge The value for continuingCurrentCharge
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder continuingCurrentCharge(Optional<Float> continuingCurrentCharge) {
            this.continuingCurrentCharge = continuingCurrentCharge.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getContinuingCurrentSpecificEnergy() continuingCurrentSpecificEnergy} attribute.
         * @param continuingCurrentSpecificEnergy The value for continuingCurrentSpecificEnergy
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder continuingCurrentSpecificEnergy(float continuingCurrentSpecificEnergy) {
            this.continuingCurrentSpecificEnergy = continuingCurrentSpecificEnergy;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getContinuingCurrentSpecificEnergy() continuingCurrentSpecificEnergy} to continuingCurrentSpecificEnergy.
         * @param continuingCurrentSpecificEnergy The value for continuingCurrentSpecificEnergy
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder continuingCurrentSpecificEnergy(Optional<Float> continuingCurrentSpecificEnergy) {
            this.continuingCurrentSpecificEnergy = continuingCurrentSpecificEnergy.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getProbabilityAnyContinuingCurrent() probabilityAnyContinuingCurrent} attribute.
         * @param probabilityAnyContinuingCurrent The value for probabilityAnyContinuingCurrent
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder probabilityAnyContinuingCurrent(float probabilityAnyContinuingCurrent) {
            // No range check is made; the value is stored as given and passed unchanged to
            // build().
            this.probabilityAnyContinuingCurrent = probabilityAnyContinuingCurrent;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getProbabilityAnyContinuingCurrent() probabilityAnyContinuingCurrent} to probabilityAnyContinuingCurrent.
         * @param probabilityAnyContinuingCurrent The value for probabilityAnyContinuingCurrent
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder probabilityAnyContinuingCurrent(Optional<Float> probabilityAnyContinuingCurrent) {
            this.probabilityAnyContinuingCurrent = probabilityAnyContinuingCurrent.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getProbabilityLongContinuingCurrent() probabilityLongContinuingCurrent} attribute.
         * @param probabilityLongContinuingCurrent The value for probabilityLongContinuingCurrent
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder probabilityLongContinuingCurrent(float probabilityLongContinuingCurrent) {
            this.probabilityLongContinuingCurrent = probabilityLongContinuingCurrent;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getProbabilityLongContinuingCurrent() probabilityLongContinuingCurrent} to probabilityLongContinuingCurrent.
         * @param probabilityLongContinuingCurrent The value for probabilityLongContinuingCurrent
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder probabilityLongContinuingCurrent(Optional<Float> probabilityLongContinuingCurrent) {
            this.probabilityLongContinuingCurrent = probabilityLongContinuingCurrent.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getPeakCurrentMagnitudeSum() peakCurrentMagnitudeSum} attribute.
         * @param peakCurrentMagnitudeSum The value for peakCurrentMagnitudeSum
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder peakCurrentMagnitudeSum(float peakCurrentMagnitudeSum) {
            this.peakCurrentMagnitudeSum = peakCurrentMagnitudeSum;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getPeakCurrentMagnitudeSum() peakCurrentMagnitudeSum} to peakCurrentMagnitudeSum.
         * @param peakCurrentMagnitudeSum The value for peakCurrentMagnitudeSum
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder peakCurrentMagnitudeSum(Optional<Float> peakCurrentMagnitudeSum) {
            this.peakCurrentMagnitudeSum = peakCurrentMagnitudeSum.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getImpulseChargePercentile() impulseChargePercentile} attribute.
         * @param impulseChargePercentile The value for impulseChargePercentile
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder impulseChargePercentile(float impulseChargePercentile) {
            this.impulseChargePercentile = impulseChargePercentile;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getImpulseChargePercentile() impulseChargePercentile} to impulseChargePercentile.
         * @param impulseChargePercentile The value for impulseChargePercentile
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder impulseChargePercentile(Optional<Float> impulseChargePercentile) {
            this.impulseChargePercentile = impulseChargePercentile.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link LdDamageInfo#getImpulseSpecificEnergyPercentile() impulseSpecificEnergyPercentile} attribute.
         * @param impulseSpecificEnergyPercentile The value for impulseSpecificEnergyPercentile
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder impulseSpecificEnergyPercentile(float impulseSpecificEnergyPercentile) {
            this.impulseSpecificEnergyPercentile = impulseSpecificEnergyPercentile;
            return this;
        }

        /**
         * Initializes the optional value {@link LdDamageInfo#getImpulseSpecificEnergyPercentile() impulseSpecificEnergyPercentile} to impulseSpecificEnergyPercentile.
         * @param impulseSpecificEnergyPercentile The value for impulseSpecificEnergyPercentile
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder impulseSpecificEnergyPercentile(Optional<Float> impulseSpecificEnergyPercentile) {
            this.impulseSpecificEnergyPercentile = impulseSpecificEnergyPercentile.orElse(null);
            return this;
        }

        /**
         * Builds a new {@link ImmutableLdDamageInfo ImmutableLdDamageInfo}.
         * @return An immutable instance of LdDamageInfo
         */
        public ImmutableLdDamageInfo build() {
            // build() takes a snapshot of the current field values. Later setter calls on the same
            // builder do not affect instances already built, because each field only refers to a
            // boxed wrapper that cannot change. Each call creates a new instance, even when
            // nothing has changed since the last build.
            return new ImmutableLdDamageInfo(continuingCurrentDuration, isContinuingCurrent, isGroundStrikePointStart, numGroundStrikePts, totalImpulseCharge, groundStrikePtId, numStrokesInStrike, totalImpulseSpecificEnergy, continuingCurrentCharge, continuingCurrentSpecificEnergy, probabilityAnyContinuingCurrent, probabilityLongContinuingCurrent, peakCurrentMagnitudeSum, impulseChargePercentile, impulseSpecificEnergyPercentile);
        }
    }
}

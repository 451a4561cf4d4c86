package com.landetia.ltg.common.dto.sdq;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A modifiable implementation of the {@link RejectCodes} abstract value type.
 * Use the builder to create immutable instances of {@code RejectCodes}
 * with {@link ModifiableRejectCodes#toImmutable()} method.
 * Use the static factory method to create modifiable instances of {@code RejectCodes}:
 * {@code ModifiableRejectCodes.create()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableRejectCodes
    implements RejectCodes {
  // One bit per attribute records whether it was set. unset* and clear remove the bit, sending the
  // getter back to the RejectCodes default.
  private static final long OPT_BIT_IS_NEVER_USE = 0x1L;
  private static final long OPT_BIT_IS_TOO_CLOSE = 0x2L;
  private static final long OPT_BIT_IS_TOO_FAR = 0x4L;
  private static final long OPT_BIT_IS_RECYCLED = 0x8L;
  private static final long OPT_BIT_IS_IGNORED = 0x10L;
  private long optBits;

  private boolean isNeverUse;
  private boolean isTooClose;
  private boolean isTooFar;
  private boolean isRecycled;
  private boolean isIgnored;

  private ModifiableRejectCodes() {
  }

  /**
   * Creates reusable, modifiable instance of {@link RejectCodes} type.
   * @return A new {@code RejectCodes} instance that can be modified and used multiple times
   */
  public static ModifiableRejectCodes create() {
    return new ModifiableRejectCodes();
  }

  /**
   * @return {@code isNeverUse} attribute value
   * @see #setIsNeverUse(boolean)
   */
  @Override
  public final boolean isNeverUse() {
    // An unset attribute calls the RejectCodes default on every read rather than storing it.
    return isNeverUseIsSet()
        ? this.isNeverUse
        : RejectCodes.super.isNeverUse();
  }

  /**
   * @return {@code isTooClose} attribute value
   * @see #setIsTooClose(boolean)
   */
  @Override
  public final boolean isTooClose() {
    return isTooCloseIsSet()
        ? this.isTooClose
        : RejectCodes.super.isTooClose();
  }

  /**
   * @return {@code isTooFar} attribute value
   * @see #setIsTooFar(boolean)
   */
  @Override
  public final boolean isTooFar() {
    return isTooFarIsSet()
        ? this.isTooFar
        : RejectCodes.super.isTooFar();
  }

  /**
   * @return {@code isRecycled} attribute value
   * @see #setIsRecycled(boolean)
   */
  @Override
  public final boolean isRecycled() {
    return isRecycledIsSet()
        ? this.isRecycled
        : RejectCodes.super.isRecycled();
  }

  /**
   * @return {@code isIgnored} attribute value
   * @see #setIsIgnored(boolean)
   */
  @Override
  public final boolean isIgnored() {
    return isIgnoredIsSet()
        ? this.isIgnored
        : RejectCodes.super.isIgnored();
  }

  /**
   * Clears the registry to allow for reuse.
   * Resets the state of all attributes to their default values.
   * @return {@code this} builder
   */
  public ModifiableRejectCodes clear() {
    // Clearing the bits makes every getter return its RejectCodes default again.
    optBits = 0;
    isNeverUse = false;
    isTooClose = false;
    isTooFar = false;
    isRecycled = false;
    isIgnored = false;
    return this;
  }

  /**
   * Initializes modifiable {@code RejectCodes} instance with {@code instance} parameter state.
   * @param instance Instance used to set the state
   * @return {@code this} builder
   */
  public ModifiableRejectCodes from(RejectCodes instance) {
    Objects.requireNonNull(instance, "instance");
    // Every attribute ends up marked as set, even where the source only returned its own default.
    setIsNeverUse(instance.isNeverUse());
    setIsTooClose(instance.isTooClose());
    setIsTooFar(instance.isTooFar());
    setIsRecycled(instance.isRecycled());
    setIsIgnored(instance.isIgnored());
    return this;
  }

  /**
   * <em>Set</em> value for {@link RejectCodes#isNeverUse() isNeverUse} attribute.
   * @param isNeverUse New value
   * @return {@code this} builder for chained invocation
   */
  public ModifiableRejectCodes setIsNeverUse(boolean isNeverUse) {
    this.isNeverUse = isNeverUse;
    optBits |= OPT_BIT_IS_NEVER_USE;
    return this;
  }

  /**
   * <em>Set</em> value for {@link RejectCodes#isTooClose() isTooClose} attribute.
   * @param isTooClose New value
   * @return {@code this} builder for chained invocation
   */
  public ModifiableRejectCodes setIsTooClose(boolean isTooClose) {
    this.isTooClose = isTooClose;
    optBits |= OPT_BIT_IS_TOO_CLOSE;
    return this;
  }

  /**
   * <em>Set</em> value for {@link RejectCodes#isTooFar() isTooFar} attribute.
   * @param isTooFar New value
   * @return {@code this} builder for chained invocation
   */
  public ModifiableRejectCodes setIsTooFar(boolean isTooFar) {
    this.isTooFar = isTooFar;
    optBits |= OPT_BIT_IS_TOO_FAR;
    return this;
  }

  /**
   * <em>Set</em> value for {@link RejectCodes#isRecycled() isRecycled} attribute.
   * @param isRecycled New value
   * @return {@code this} builder for chained invocation
   */
  public ModifiableRejectCodes setIsRecycled(boolean isRecycled) {
    this.isRecycled = isRecycled;
    optBits |= OPT_BIT_IS_RECYCLED;
    return this;
  }

  /**
   * <em>Set</em> value for {@link RejectCodes#isIgnored() isIgnored} attribute.
   * @param isIgnored New value
   * @return {@code this} builder for chained invocation
   */
  public ModifiableRejectCodes setIsIgnored(boolean isIgnored) {
    this.isIgnored = isIgnored;
    optBits |= OPT_BIT_IS_IGNORED;
    return this;
  }

  /**
   * Check if attribute value was set or initialized.
   * @return {@code true} if value was set for the attribute
   * @see #setIsNeverUse(boolean)
   */
  public final boolean isNeverUseIsSet() {
    return (optBits & OPT_BIT_IS_NEVER_USE) != 0;
  }

  /**
   * Check if attribute value was set or initialized.
   * @return {@code true} if value was set for the attribute
   * @see #setIsTooClose(boolean)
   */
  public final boolean isTooCloseIsSet() {
    return (optBits & OPT_BIT_IS_TOO_CLOSE) != 0;
  }

  /**
   * Check if attribute value was set or initialized.
   * @return {@code true} if value was set for the attribute
   * @see #setIsTooFar(boolean)
   */
  public final boolean isTooFarIsSet() {
    return (optBits & OPT_BIT_IS_TOO_FAR) != 0;
  }

  /**
   * Check if attribute value was set or initialized.
   * @return {@code true} if value was set for the attribute
   * @see #setIsRecycled(boolean)
   */
  public final boolean isRecycledIsSet() {
    return (optBits & OPT_BIT_IS_RECYCLED) != 0;
  }

  /**
   * Check if attribute value was set or initialized.
   * @return {@code true} if value was set for the attribute
   * @see #setIsIgnored(boolean)
   */
  public final boolean isIgnoredIsSet() {
    return (optBits & OPT_BIT_IS_IGNORED) != 0;
  }

  /**
   * Unset/reset value for {@link RejectCodes#isNeverUse() isNeverUse} attribute.
   * After unset, attribute value would be considered uninitialized.
   * {@link RejectCodes#isNeverUse() isNeverUse} would return the attribute initialized value or default.
   * @return {@code this} builder for chained invocation
   * @see #setIsNeverUse(boolean)
   */
  public final ModifiableRejectCodes unsetIsNeverUse() {
    optBits &= ~OPT_BIT_IS_NEVER_USE;
    // The getter ignores this field while the bit is clear; resetting it keeps the state the same
    // as a freshly created instance.
    this.isNeverUse = false;
    return this;
  }

  /**
   * Unset/reset value for {@link RejectCodes#isTooClose() isTooClose} attribute.
   * After unset, attribute value would be considered uninitialized.
   * {@link RejectCodes#isTooClose() isTooClose} would return the attribute initialized value or default.
   * @return {@code this} builder for chained invocation
   * @see #setIsTooClose(boolean)
   */
  public final ModifiableRejectCodes unsetIsTooClose() {
    optBits &= ~OPT_BIT_IS_TOO_CLOSE;
    this.isTooClose = false;
    return this;
  }

  /**
   * Unset/reset value for {@link RejectCodes#isTooFar() isTooFar} attribute.
   * After unset, attribute value would be considered uninitialized.
   * {@link RejectCodes#isTooFar() isTooFar} would return the attribute initialized value or default.
   * @return {@code this} builder for chained invocation
   * @see #setIsTooFar(boolean)
   */
  public final ModifiableRejectCodes unsetIsTooFar() {
    optBits &= ~OPT_BIT_IS_TOO_FAR;
    this.isTooFar = false;
    return this;
  }

  /**
   * Unset/reset value for {@link RejectCodes#isRecycled() isRecycled} attribute.
   * After unset, attribute value would be considered uninitialized.
   * {@link RejectCodes#isRecycled() isRecycled} would return the attribute initialized value or default.
   * @return {@code this} builder for chained invocation
   * @see #setIsRecycled(boolean)
   */
  public final ModifiableRejectCodes unsetIsRecycled() {
    optBits &= ~OPT_BIT_IS_RECYCLED;
    this.isRecycled = false;
    return this;
  }

  /**
   * Unset/reset value for {@link RejectCodes#isIgnored() isIgnored} attribute.
   * After unset, attribute value would be considered uninitialized.
   * {@link RejectCodes#isIgnored() isIgnored} would return the attribute initialized value or default.
   * @return {@code this} builder for chained invocation
   * @see #setIsIgnored(boolean)
   */
  public final ModifiableRejectCodes unsetIsIgnored() {
    optBits &= ~OPT_BIT_IS_IGNORED;
    this.isIgnored = false;
    return this;
  }

  /**
   * Checks if all attributes are either initialized or have defaults or derived from other initialized attributes.
   * Such uninitialized values cannot be constructed in {@link RejectCodes ImmutableRejectCodes}.
   * @return {@code true} if instance can be build using {@link #toImmutable()}
   * @see #toImmutable()
   */
  public final boolean isInitialized() {
    // Always true, since every attribute either has a value or falls back to a RejectCodes
    // default.
    return true;
  }

  /**
   * Creates immutable {@code RejectCodes ImmutableRejectCodes} instance using values collected with {@code setters}.
   * @return An immutable instance of RejectCodes
   * @see #isInitialized()
   */
  public final ImmutableRejectCodes toImmutable() {
    // Returns an ImmutableRejectCodes, a separate object from this modifiable one.
    return ImmutableRejectCodes.copyOf(this);
  }

  /**
   * This instance is equal to all instances of {@code ModifiableRejectCodes} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only another ModifiableRejectCodes can be equal, not an ImmutableRejectCodes holding the
    // same values.
    if (!(another instanceof ModifiableRejectCodes)) {
      return false;
    }
    ModifiableRejectCodes other = (ModifiableRejectCodes) another;
    return equalTo(other);
  }

  private boolean equalTo(ModifiableRejectCodes another) {
    // Compares resolved getter values, so an attribute explicitly set to its default value equals
    // one left unset.
    boolean isNeverUse = isNeverUse();
    boolean isTooClose = isTooClose();
    boolean isTooFar = isTooFar();
    boolean isRecycled = isRecycled();
    boolean isIgnored = isIgnored();
    return isNeverUse == another.isNeverUse()
        && isTooClose == another.isTooClose()
        && isTooFar == another.isTooFar()
        && isRecycled == another.isRecycled()
        && isIgnored == another.isIgnored();
  }

  /**
   * Computes a hash code from attributes: {@code isNeverUse}, {@code isTooClose}, {@code isTooFar}, {@code isRecycled}, {@code isIgnored}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Uses the same resolved getter values as equals, so equal instances hash alike. The result
    // changes whenever a setter, unset* or clear changes a value, so a mutated instance will not
    // be found under its old hash.
    int h = 5381;
    boolean isNeverUse = isNeverUse();
    boolean isTooClose = isTooClose();
    boolean isTooFar = isTooFar();
    boolean isRecycled = isRecycled();
    boolean isIgnored = isIgnored();
    h += (h << 5) + Boolean.hashCode(isNeverUse);
    h += (h << 5) + Boolean.hashCode(isTooClose);
    h += (h << 5) + Boolean.hashCode(isTooFar);
    h += (h << 5) + Boolean.hashCode(isRecycled);
    h += (h << 5) + Boolean.hashCode(isIgnored);
    return h;
  }

  /**
   * Prints the immutable value {@code RejectCodes} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Shows resolved values only; whether each attribute was set or defaulted is not visible here.
    return "ModifiableRejectCodes{"
        + "isNeverUse=" + isNeverUse()
        + ", isTooClose=" + isTooClose()
        + ", isTooFar=" + isTooFar()
        + ", isRecycled=" + isRecycled()
        + ", isIgnored=" + isIgnored()
        + "}";
  }
}

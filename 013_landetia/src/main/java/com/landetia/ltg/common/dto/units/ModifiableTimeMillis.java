package com.landetia.ltg.common.dto.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableTimeMillis
    implements TimeMillis {
  private static final long INIT_BIT_MILLIS = 0x1L;
  private long initBits = 0x1L;

  private long millis;

  private ModifiableTimeMillis() {
  }

  /**
   * Creates a mutable builder for {@link TimeMillis TimeMillis}.
   * @return A new ModifiableTimeMillis
   */
  public static ModifiableTimeMillis create() {
    return new ModifiableTimeMillis();
  }

  @Override
  public final long getMillis() {
    if (!millisIsSet()) checkRequiredAttributes();
    return millis;
  }

  /**
   * Clears the value of this {@code ModifiableTimeMillis} to have all empty/default values.
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableTimeMillis clear() {
    initBits = 0x1L;
    millis = 0L;
    return this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code TimeMillis} instance.
   * Regular attribute values will be replaced with those from the given instance.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableTimeMillis from(TimeMillis instance) {
    Objects.requireNonNull(instance, "instance");
    setMillis(instance.getMillis());
    return this;
  }

  /**
   * Initializes the value for the {@link TimeMillis#getMillis() millis} attribute.
   * @param millis The value for millis 
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableTimeMillis setMillis(long millis) {
    this.millis = millis;
    initBits &= ~INIT_BIT_MILLIS;
    return this;
  }

  /**
   * Checks if attribute {@code millis} is set for this builder.
   * @return A {@code boolean} value for presence of attribute  
   */
  public final boolean millisIsSet() {
    return (initBits & INIT_BIT_MILLIS) == 0;
  }

  /**
   * Sets attribute {@code millis} to be unset.
   * @return {@code this} builder for use in a chained invocation
   */
  public final ModifiableTimeMillis unsetMillis() {
    initBits |= INIT_BIT_MILLIS;
    millis = 0L;
    return this;
  }

  /**
   * Checks if builder is initialized with all declared attributes set.
   * @return {@code true} if this builder are initialized with all declared mandatory attributes,
   *     {@code false} otherwise
   */
  public final boolean isInitialized() {
    return initBits == 0;
  }

  private void checkRequiredAttributes() {
    if (!isInitialized()) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if (!millisIsSet()) attributes.add("millis");
    return "TimeMillis in not initialized, some of the required attributes are not set " + attributes;
  }

  /**
   * Returns the created {@code ImmutableTimeMillis} or throws an IllegalStateException if any
   * required attributes are missing.
   * @return A new ImmutableTimeMillis
   */
  public final ImmutableTimeMillis toImmutable() {
    checkRequiredAttributes();
    return ImmutableTimeMillis.copyOf(this);
  }

  /**
   * This instance is equal to all instances of {@code ModifiableTimeMillis} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ModifiableTimeMillis)) return false;
    ModifiableTimeMillis other = (ModifiableTimeMillis) another;
    if (!isInitialized() || !other.isInitialized()) {
      return false;
    }

    return equalTo(other);
  }

  private boolean equalTo(ModifiableTimeMillis another) {
    return millis == another.millis;
  }

  /**
   * Computes a hash code from attributes: {@code millis}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Long.hashCode(millis);
    return h;
  }

  /**
   * Prints the value {@code TimeMillis}.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ModifiableTimeMillis{"
        + "millis=" + (millisIsSet() ? getMillis() : "?")
        + "}";
  }
}

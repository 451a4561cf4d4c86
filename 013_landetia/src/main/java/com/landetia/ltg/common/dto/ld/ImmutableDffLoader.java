package com.landetia.ltg.common.dto.ld;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable singleton implementation of {@link DffLoader}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableDffLoader implements DffLoader {
  // There are no attributes, so every instance is interchangeable. That is why equalTo is always
  // true and hashCode is a constant.
  private ImmutableDffLoader() {}

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDffLoader
        && equalTo((ImmutableDffLoader) another);
  }

  private boolean equalTo(ImmutableDffLoader another) {
    return true;
  }

  @Override
  public int hashCode() {
    return -1663328599;
  }

  @Override
  public String toString() {
    return "DffLoader{"
        + "}";
  }

  // While this initializer runs, INSTANCE is still null, so validate returns the new instance and
  // it becomes the singleton.
  private static final ImmutableDffLoader INSTANCE = validate(new ImmutableDffLoader());

  public static ImmutableDffLoader of() {
    return INSTANCE;
  }

  private static ImmutableDffLoader validate(ImmutableDffLoader instance) {
    return INSTANCE != null && INSTANCE.equalTo(instance) ? INSTANCE : instance;
  }

  /**
   * Creates an immutable copy of a {@link DffLoader} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DffLoader instance
   */
  public static ImmutableDffLoader copyOf(DffLoader instance) {
    // Any other DffLoader has no state to copy, so the builder path yields the singleton.
    if (instance instanceof ImmutableDffLoader) {
      return (ImmutableDffLoader) instance;
    }
    return ImmutableDffLoader.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDffLoader ImmutableDffLoader}.
   * <pre>
   * ImmutableDffLoader.builder()
   *    .build();
   * </pre>
   * @return A new ImmutableDffLoader builder
   */
  public static ImmutableDffLoader.Builder builder() {
    return new ImmutableDffLoader.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDffLoader ImmutableDffLoader}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code DffLoader} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(DffLoader instance) {
      // Only checks for null; there is nothing to copy.
      Objects.requireNonNull(instance, "instance");
      return this;
    }

    /**
     * Builds a new {@link ImmutableDffLoader ImmutableDffLoader}.
     * @return An immutable instance of DffLoader
     */
    public ImmutableDffLoader build() {
      // Never creates a new object; it always returns the shared singleton.
      return ImmutableDffLoader.of();
    }
  }
}

package com.landetia.ltg.common.calc.flashcalc;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link BatchFlashProcessor}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableBatchFlashProcessor.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableBatchFlashProcessor implements BatchFlashProcessor {

  private final FlashCalcConfig config;
  private final FlashClusterer flashClusterer;

  private ImmutableBatchFlashProcessor(FlashCalcConfig config) {
    this.config = config;
    // config is assigned on the line above so that the interface default, if it reads getConfig(),
    // sees the new value. The clusterer never comes from the builder; it is derived again for
    // every new instance, including each withConfig copy.
    this.flashClusterer = Objects.requireNonNull(BatchFlashProcessor.super.getFlashClusterer(), "flashClusterer");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public FlashCalcConfig getConfig() {
    return config;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public FlashClusterer getFlashClusterer() {
    return flashClusterer;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BatchFlashProcessor#getConfig() config} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for config
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBatchFlashProcessor withConfig(FlashCalcConfig value) {
    // This is a reference check only; an equal but distinct config still produces a new instance
    // and a freshly derived clusterer.
    if (this.config == value) return this;
    FlashCalcConfig newValue = Objects.requireNonNull(value, "config");
    return new ImmutableBatchFlashProcessor(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableBatchFlashProcessor} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableBatchFlashProcessor
        && equalTo((ImmutableBatchFlashProcessor) another);
  }

  /**
   * The derived clusterer takes part in equality, so two instances with equal configs are equal
   * only if their derived clusterers are also equal.
   */
  private boolean equalTo(ImmutableBatchFlashProcessor another) {
    return config.equals(another.config)
        && flashClusterer.equals(another.flashClusterer);
  }

  /**
   * Computes a hash code from attributes: {@code config}, {@code flashClusterer}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + attributeHash, with int overflow wrapping silently;
    // attribute hashes 1 and 2 give 5381 * 33 + 1 = 177574, then 177574 * 33 + 2 = 5859944.
    int h = 5381;
    h += (h << 5) + config.hashCode();
    h += (h << 5) + flashClusterer.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code BatchFlashProcessor} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "BatchFlashProcessor{"
        + "config=" + config
        + ", flashClusterer=" + flashClusterer
        + "}";
  }

  /**
   * Construct a new immutable {@code BatchFlashProcessor} instance.
   * @param instance The instance to copy
   * @return A copied immutable BatchFlashProcessor instance
   */
  public static ImmutableBatchFlashProcessor copyOf(BatchFlashProcessor instance) {
    // An existing immutable instance is returned as is, without copying.
    if (instance instanceof ImmutableBatchFlashProcessor) {
      return (ImmutableBatchFlashProcessor) instance;
    }
    // Only config is taken from the source; its flashClusterer is ignored and derived again from
    // the copied config.
    return ImmutableBatchFlashProcessor.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableBatchFlashProcessor ImmutableBatchFlashProcessor}.
   * @return A new ImmutableBatchFlashProcessor builder
   */
  public static ImmutableBatchFlashProcessor.Builder builder() {
    return new ImmutableBatchFlashProcessor.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableBatchFlashProcessor ImmutableBatchFlashProcessor}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * The config bit is set in initBits until config() clears it, and build() refuses to run while
     * any bit remains set.
     */
    private static final long INIT_BIT_CONFIG = 0x1L;
    private long initBits = 0x1L;

    private @Nullable FlashCalcConfig config;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code BatchFlashProcessor} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(BatchFlashProcessor instance) {
      Objects.requireNonNull(instance, "instance");
      // This goes through config() so that a null from the source is rejected and the required bit
      // is cleared.
      config(instance.getConfig());
      return this;
    }

    /**
     * Initializes the value for the {@link BatchFlashProcessor#getConfig() config} attribute.
     * @param config The value for config 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder config(FlashCalcConfig config) {
      this.config = Objects.requireNonNull(config, "config");
      initBits &= ~INIT_BIT_CONFIG;
      return this;
    }

    /**
     * Builds a new {@link ImmutableBatchFlashProcessor ImmutableBatchFlashProcessor}.
     * @return An immutable instance of BatchFlashProcessor
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableBatchFlashProcessor build() {
      // A builder that never received config fails here rather than producing an instance with a
      // null config.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableBatchFlashProcessor(config);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CONFIG) != 0) attributes.add("config");
      return "Cannot build BatchFlashProcessor, some of required attributes are not set " + attributes;
    }
  }
}

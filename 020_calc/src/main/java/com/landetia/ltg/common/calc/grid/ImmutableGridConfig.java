package com.landetia.ltg.common.calc.grid;

import com.landetia.ltg.common.calc.grid.dimensions.GriddingSpecification;
import com.landetia.ltg.common.calc.grid.entries.GridEntrySpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link GridConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableGridConfig.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableGridConfig<T> implements GridConfig<T> {
  /**
   * No field is ever null. The constructor is reached only from build(), which needs every
   * attribute set, and from the with-methods, which reject null. equals and hashCode rely on this.
   */
  private final GridMetadata metadata;
  private final GriddingSpecification<T> griddingSpecification;
  private final GridEntrySpecification<T> gridEntrySpecification;

  private ImmutableGridConfig(
      GridMetadata metadata,
      GriddingSpecification<T> griddingSpecification,
      GridEntrySpecification<T> gridEntrySpecification) {
    this.metadata = metadata;
    this.griddingSpecification = griddingSpecification;
    this.gridEntrySpecification = gridEntrySpecification;
  }

  /**
   * @return The value of the {@code metadata} attribute
   */
  @Override
  public GridMetadata getMetadata() {
    return metadata;
  }

  /**
   * @return The value of the {@code griddingSpecification} attribute
   */
  @Override
  public GriddingSpecification<T> getGriddingSpecification() {
    return griddingSpecification;
  }

  /**
   * @return The value of the {@code gridEntrySpecification} attribute
   */
  @Override
  public GridEntrySpecification<T> getGridEntrySpecification() {
    return gridEntrySpecification;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GridConfig#getMetadata() metadata} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for metadata
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGridConfig<T> withMetadata(GridMetadata value) {
    // The identity check runs first, so passing the current value returns this. Null never matches
    // the non-null field, so it reaches requireNonNull and throws.
    if (this.metadata == value) return this;
    GridMetadata newValue = Objects.requireNonNull(value, "metadata");
    return new ImmutableGridConfig<>(newValue, this.griddingSpecification, this.gridEntrySpecification);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GridConfig#getGriddingSpecification() griddingSpecification} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for griddingSpecification
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGridConfig<T> withGriddingSpecification(GriddingSpecification<T> value) {
    if (this.griddingSpecification == value) return this;
    GriddingSpecification<T> newValue = Objects.requireNonNull(value, "griddingSpecification");
    return new ImmutableGridConfig<>(this.metadata, newValue, this.gridEntrySpecification);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GridConfig#getGridEntrySpecification() gridEntrySpecification} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for gridEntrySpecification
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGridConfig<T> withGridEntrySpecification(GridEntrySpecification<T> value) {
    if (this.gridEntrySpecification == value) return this;
    GridEntrySpecification<T> newValue = Objects.requireNonNull(value, "gridEntrySpecification");
    return new ImmutableGridConfig<>(this.metadata, this.griddingSpecification, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGridConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only ImmutableGridConfig instances can be equal. Another GridConfig implementation with the
    // same attributes is not.
    return another instanceof ImmutableGridConfig
        && equalTo((ImmutableGridConfig) another);
  }

  /**
   * The raw cast drops the type argument, so configs that differ only in T compare by their
   * attributes alone.
   */
  @SuppressWarnings("unchecked")
  private boolean equalTo(ImmutableGridConfig<T> another) {
    return metadata.equals(another.metadata)
        && griddingSpecification.equals(another.griddingSpecification)
        && gridEntrySpecification.equals(another.gridEntrySpecification);
  }

  /**
   * Computes a hash code from attributes: {@code metadata}, {@code griddingSpecification}, {@code gridEntrySpecification}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + field hash, starting from 5381, and int overflow wraps
    // silently. It must use the same three fields as equalTo.
    int h = 5381;
    h += (h << 5) + metadata.hashCode();
    h += (h << 5) + griddingSpecification.hashCode();
    h += (h << 5) + gridEntrySpecification.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GridConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GridConfig{"
        + "metadata=" + metadata
        + ", griddingSpecification=" + griddingSpecification
        + ", gridEntrySpecification=" + gridEntrySpecification
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GridConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GridConfig instance
   */
  public static <T> ImmutableGridConfig<T> copyOf(GridConfig<T> instance) {
    // An instance that is already immutable is returned itself, not copied.
    if (instance instanceof ImmutableGridConfig) {
      return (ImmutableGridConfig<T>) instance;
    }
    // Other implementations are copied through their accessors. An accessor that returns null
    // throws NullPointerException naming the attribute.
    return ImmutableGridConfig.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGridConfig ImmutableGridConfig}.
   * <pre>
   * ImmutableGridConfig.&lt;T&gt;builder()
   *    .metadata(com.landetia.ltg.common.calc.grid.GridMetadata) // required {@link GridConfig#getMetadata() metadata}
   *    .griddingSpecification(com.landetia.ltg.common.calc.grid.dimensions.GriddingSpecification&lt;T&gt;) // required {@link GridConfig#getGriddingSpecification() griddingSpecification}
   *    .gridEntrySpecification(com.landetia.ltg.common.calc.grid.entries.GridEntrySpecification&lt;T&gt;) // required {@link GridConfig#getGridEntrySpecification() gridEntrySpecification}
   *    .build();
   * </pre>
   * @return A new ImmutableGridConfig builder
   */
  public static <T> ImmutableGridConfig.Builder<T> builder() {
    return new ImmutableGridConfig.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableGridConfig ImmutableGridConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T> {
    /**
     * Each required attribute owns one bit. initBits starts with all of them set (0x1 | 0x2 | 0x4
     * = 0x7), each setter clears its bit, and build() needs zero. A new attribute needs a new bit
     * and a wider start mask.
     */
    private static final long INIT_BIT_METADATA = 0x1L;
    private static final long INIT_BIT_GRIDDING_SPECIFICATION = 0x2L;
    private static final long INIT_BIT_GRID_ENTRY_SPECIFICATION = 0x4L;
    private long initBits = 0x7L;

    private @Nullable GridMetadata metadata;
    private @Nullable GriddingSpecification<T> griddingSpecification;
    private @Nullable GridEntrySpecification<T> gridEntrySpecification;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GridConfig} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(GridConfig<T> instance) {
      // All three attributes are overwritten, since none is optional here.
      Objects.requireNonNull(instance, "instance");
      metadata(instance.getMetadata());
      griddingSpecification(instance.getGriddingSpecification());
      gridEntrySpecification(instance.getGridEntrySpecification());
      return this;
    }

    /**
     * Initializes the value for the {@link GridConfig#getMetadata() metadata} attribute.
     * @param metadata The value for metadata 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> metadata(GridMetadata metadata) {
      this.metadata = Objects.requireNonNull(metadata, "metadata");
      // Clearing a bit that is already clear is harmless, so a setter called twice keeps the last
      // value.
      initBits &= ~INIT_BIT_METADATA;
      return this;
    }

    /**
     * Initializes the value for the {@link GridConfig#getGriddingSpecification() griddingSpecification} attribute.
     * @param griddingSpecification The value for griddingSpecification 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> griddingSpecification(GriddingSpecification<T> griddingSpecification) {
      this.griddingSpecification = Objects.requireNonNull(griddingSpecification, "griddingSpecification");
      initBits &= ~INIT_BIT_GRIDDING_SPECIFICATION;
      return this;
    }

    /**
     * Initializes the value for the {@link GridConfig#getGridEntrySpecification() gridEntrySpecification} attribute.
     * @param gridEntrySpecification The value for gridEntrySpecification 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> gridEntrySpecification(GridEntrySpecification<T> gridEntrySpecification) {
      this.gridEntrySpecification = Objects.requireNonNull(gridEntrySpecification, "gridEntrySpecification");
      initBits &= ~INIT_BIT_GRID_ENTRY_SPECIFICATION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGridConfig ImmutableGridConfig}.
     * @return An immutable instance of GridConfig
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGridConfig<T> build() {
      // A bit that is still set means that required attribute was never given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableGridConfig<>(metadata, griddingSpecification, gridEntrySpecification);
    }

    /**
     * Names follow bit order. With only metadata set, initBits is 0x6 and the message ends
     * "[griddingSpecification, gridEntrySpecification]".
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_METADATA) != 0) attributes.add("metadata");
      if ((initBits & INIT_BIT_GRIDDING_SPECIFICATION) != 0) attributes.add("griddingSpecification");
      if ((initBits & INIT_BIT_GRID_ENTRY_SPECIFICATION) != 0) attributes.add("gridEntrySpecification");
      return "Cannot build GridConfig, some of required attributes are not set " + attributes;
    }
  }
}

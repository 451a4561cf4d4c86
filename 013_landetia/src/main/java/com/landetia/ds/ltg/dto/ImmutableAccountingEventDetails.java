package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.landetia.ds.ltg.util.RequestInfoAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link AccountingEventDetails}.
 * Use the builder to create immutable instances:
 * {@code ImmutableAccountingEventDetails.builder()}.
 */
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableAccountingEventDetails implements AccountingEventDetails {
  /**
   * Both fields are non-null after construction. Builder and wither reject a null adapter, and
   * reqQuery is checked in the constructor.
   */
  private final RequestInfoAdapter requestInfoAdapter;
  private final Map<String, Object> reqQuery;

  private ImmutableAccountingEventDetails(RequestInfoAdapter requestInfoAdapter) {
    this.requestInfoAdapter = requestInfoAdapter;
    // This must run after requestInfoAdapter is assigned, because the default reqQuery() reads
    // that field. The map is computed once here and cached, so a null map fails construction.
    this.reqQuery = Objects.requireNonNull(AccountingEventDetails.super.reqQuery(), "reqQuery");
  }

  /**
   * Marked ignored, so the adapter is never written. Only reqQuery appears in JSON.
   */
  @JsonProperty("requestInfoAdapter")
  @JsonIgnore
  @Override
  public RequestInfoAdapter requestInfoAdapter() {
    return requestInfoAdapter;
  }

  @JsonProperty("reqQuery")
  @Override
  public Map<String, Object> reqQuery() {
    return reqQuery;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccountingEventDetails#requestInfoAdapter() requestInfoAdapter} attribute.
   * A value strict equality check will be used to test whether the attribute value will change.
   * @param value A new value for requestInfoAdapter
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccountingEventDetails withRequestInfoAdapter(RequestInfoAdapter value) {
    // This is a reference check only. Passing the same adapter instance returns this. An equal but
    // different instance still builds a new object.
    if (this.requestInfoAdapter == value) return this;
    RequestInfoAdapter newValue = Objects.requireNonNull(value, "requestInfoAdapter");
    // The new instance recomputes reqQuery from the new adapter.
    return new ImmutableAccountingEventDetails(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAccountingEventDetails} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableAccountingEventDetails
        && equalTo((ImmutableAccountingEventDetails) another);
  }

  private boolean equalTo(ImmutableAccountingEventDetails another) {
    // No null checks are needed because both fields are guaranteed non-null.
    return requestInfoAdapter.equals(another.requestInfoAdapter)
        && reqQuery.equals(another.reqQuery);
  }

  /**
   * Computes a hash code from attributes: {@code requestInfoAdapter}, {@code reqQuery}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + field hash, starting at 5381. The first step gives 177573 +
    // adapter hash. int overflow simply wraps.
    int h = 5381;
    h += (h << 5) + requestInfoAdapter.hashCode();
    h += (h << 5) + reqQuery.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code AccountingEventDetails} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "AccountingEventDetails{"
        + "requestInfoAdapter=" + requestInfoAdapter
        + ", reqQuery=" + reqQuery
        + "}";
  }

  /**
   * Jackson binds into this holder through setters only. Its accessors throw, so it never serves
   * as a real value.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements AccountingEventDetails {
    @Nullable RequestInfoAdapter requestInfoAdapter;
    @JsonProperty("requestInfoAdapter")
    @JsonIgnore
    public void setRequestInfoAdapter(RequestInfoAdapter requestInfoAdapter) {
      this.requestInfoAdapter = requestInfoAdapter;
    }
    @Override
    public RequestInfoAdapter requestInfoAdapter() { throw new UnsupportedOperationException(); }
    @Override
    public Map<String, Object> reqQuery() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method, for use by JSON framework only
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableAccountingEventDetails fromJson(Json json) {
    Builder builder = ImmutableAccountingEventDetails.builder();
    // If the adapter is absent, nothing is set, and build() then throws IllegalStateException
    // naming requestInfoAdapter.
    if (json.requestInfoAdapter != null) {
      builder.requestInfoAdapter(json.requestInfoAdapter);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link AccountingEventDetails} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable AccountingEventDetails instance
   */
  public static ImmutableAccountingEventDetails copyOf(AccountingEventDetails instance) {
    // An existing immutable instance is returned unchanged, with no copy made.
    if (instance instanceof ImmutableAccountingEventDetails) {
      return (ImmutableAccountingEventDetails) instance;
    }
    return ImmutableAccountingEventDetails.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAccountingEventDetails ImmutableAccountingEventDetails}.
   * <pre>ImmutableAccountingEventDetails.builder()</pre>
   * @return A new ImmutableAccountingEventDetails builder
   */
  public static ImmutableAccountingEventDetails.Builder builder() {
    return new ImmutableAccountingEventDetails.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAccountingEventDetails ImmutableAccountingEventDetails}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * There is one bit per required attribute. initBits starts with all bits set, each setter
     * clears its bit, and build() needs zero.
     */
    private static final long INIT_BIT_REQUEST_INFO_ADAPTER = 0x1L;
    private long initBits = 0x1L;

    private @Nullable RequestInfoAdapter requestInfoAdapter;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code AccountingEventDetails} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(AccountingEventDetails instance) {
      Objects.requireNonNull(instance, "instance");
      requestInfoAdapter(instance.requestInfoAdapter());
      return this;
    }

    /**
     * Initializes the value for the {@link AccountingEventDetails#requestInfoAdapter() requestInfoAdapter} attribute.
     * @param requestInfoAdapter The value for requestInfoAdapter 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("requestInfoAdapter")
    @JsonIgnore
    public final Builder requestInfoAdapter(RequestInfoAdapter requestInfoAdapter) {
      // Null is rejected at set time, not deferred to build().
      this.requestInfoAdapter = Objects.requireNonNull(requestInfoAdapter, "requestInfoAdapter");
      initBits &= ~INIT_BIT_REQUEST_INFO_ADAPTER;
      return this;
    }

    /**
     * Builds a new {@link ImmutableAccountingEventDetails ImmutableAccountingEventDetails}.
     * @return An immutable instance of AccountingEventDetails
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableAccountingEventDetails build() {
      // A missing adapter fails here, and the message lists each unset attribute.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableAccountingEventDetails(requestInfoAdapter);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_REQUEST_INFO_ADAPTER) != 0) attributes.add("requestInfoAdapter");
      return "Cannot build AccountingEventDetails, some of required attributes are not set " + attributes;
    }
  }
}

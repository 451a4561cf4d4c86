/*
 * Reports a serialization failure through the shared LogicalOpException builder chain. Unlike the
 * deserialization variant, it adds no fields. Its builder sets a default description and passes
 * description, message, cause and message building straight to the parent.
 */
package com.vallalor.expressions.serialization;

import com.vallalor.expressions.exceptions.LogicalOpException;

@SuppressWarnings("JavadocMethod")
public class SerializationException extends LogicalOpException {
  public static class Builder<T extends Builder<T>> extends LogicalOpException.Builder<T> {
    public Builder() {
      this.withDescription("Logical Op serialization failed");
    }

    @Override
    public T withDescription(String description) {
      return super.withDescription(description);
    }

    @Override
    public T withMessage(String message) {
      return super.withMessage(message);
    }

    @Override
    public T withCause(Throwable cause) {
      return super.withCause(cause);
    }

    @Override
    protected String buildMessage(String description) {
      return super.buildMessage(description);
    }

    @Override
    public SerializationException build() {
      return new SerializationException(this);
    }
  }

  /**
   * Returned raw, so chained calls see T as its bound Builder, and build still yields a
   * SerializationException.
   */
  public static Builder getBuilder() {
    return new Builder();
  }

  protected SerializationException(Builder<?> builder) {
    super(builder);
  }
}

/*
 * Unchecked exception built through a self-typed builder. A subclass extends Builder with its own
 * builder type as the type parameter, so the fluent with-methods return that subclass builder.
 * build then calls the protected constructor, which takes the message and cause from the builder.
 */
package com.vallalor.expressions.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogicalOpException extends RuntimeException {
  private static final Logger LOGGER = LoggerFactory.getLogger(LogicalOpException.class);

  public static abstract class Builder<T extends Builder<T>> {
    protected String description;
    protected String message;
    protected Throwable cause;

    public T withDescription(String description) {
      // Null or empty values are ignored, so an earlier non-empty description is not erased.
      if (description != null && !description.isEmpty()) {
        this.description = description;
      }
      return (T) this;
    }

    public T withMessage(String message) {
      if (message != null && !message.isEmpty()) {
        this.message = message;
      }
      return (T) this;
    }

    public T withCause(Throwable cause) {
      if (cause != null) {
        this.cause = cause;
      }
      return (T) this;
    }

    /**
     * An explicit message wins; otherwise the description goes through buildMessage, and a warning
     * is logged when both are absent.
     */
    public String getMessage() {
      if (message != null && !message.isEmpty()) {
        return message;
      }

      if (description == null || description.isEmpty()) {
        LOGGER.warn(getClass().getName() + " has no message or description set");
      }

      return buildMessage(description);
    }

    /**
     * Subclasses may override this to wrap the description in a fuller message; the default
     * returns it unchanged, possibly null.
     */
    protected String buildMessage(String description) {
      return description;
    }

    public abstract LogicalOpException build();
  }

  protected LogicalOpException(Builder<?> builder) {
    // Message resolution runs here, once, at construction.
    super(builder.getMessage(), builder.cause);
  }
}

/*
 * Unchecked exception carrying a description, a jOOR ReflectException and a cause, assembled
 * through a plain builder whose build passes all three to the constructor.
 */
package com.vallalor.expressions.exceptions;

import org.joor.ReflectException;

public class VisitorException extends RuntimeException {

  private final String description;
  private final ReflectException reflectException;
  /**
   * Stored separately and returned by the getCause override.
   */
  private final Throwable cause;

  public VisitorException(final String description, final ReflectException reflectException, final Throwable cause) {
    // A reflect exception must be set before build, because its message becomes this exception's
    // message and a null one throws here.
    super(reflectException.getMessage(), cause);
    this.description = description;
    this.cause = cause;
    this.reflectException = reflectException;
  }

  public String getDescription() {
    return description;
  }

  public ReflectException getReflectException() {
    return reflectException;
  }

  public Throwable getCause() {
    return cause;
  }

  public static Builder getBuilder() {
    return new Builder();
  }

  public static class Builder {
    private String description;
    private Throwable cause;
    private ReflectException reflectException;

    /**
     * Setters overwrite unconditionally, including with null.
     */
    public Builder withDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder withCause(Throwable cause) {
      this.cause = cause;
      return this;
    }

    public Builder withReflectException(ReflectException reflectException) {
      this.reflectException = reflectException;
      return this;
    }

    public VisitorException build() {
      return new VisitorException(description, reflectException, cause);
    }
  }
}

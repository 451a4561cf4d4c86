/*
 * Unchecked exception reporting that a LogicalOpExtension could not be cloned, wrapping the
 * underlying failure.
 */
package com.vallalor.expressions.exceptions;

import com.vallalor.expressions.extension.LogicalOpExtension;

public class LogicalOpCloningException extends RuntimeException {

  /**
   * Holds the operation that failed; the message also embeds its toString.
   */
  private final LogicalOpExtension logicalOp;

  public LogicalOpCloningException(final LogicalOpExtension logicalOp, final Exception innerException) {
    super("cloning failed for " + logicalOp, innerException);

    this.logicalOp = logicalOp;
  }

}

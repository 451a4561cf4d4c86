package com.vallalor.semantics.service.local.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An <code>AggregateException</code> is an exception that contains multiple inner exceptions.
 */
public final class AggregateException extends Exception {

  /**
   * Holds the array given to the constructor as is. getChildExceptions returns this same array, so
   * changes made to it show up in the printed output and in toString.
   */
  private Throwable[] aggregatedExceptions;

  /**
   * Constructor for an aggregate exception.
   *
   * @param aggregatedExceptions The inner exceptions.
   */
  public AggregateException(final Throwable[] aggregatedExceptions) {
    this("An aggregate exception occurred", aggregatedExceptions);
  }

  /**
   * Constructor for an aggregate exception.
   *
   * @param message The exception message.
   * @param childExceptions The inner exceptions.
   */
  public AggregateException(final String message, final Throwable[] childExceptions) {
    // childExceptions must not be null, since the print methods and toString all iterate it. An
    // empty array is allowed and prints only the header.
    super(message);

    this.aggregatedExceptions = childExceptions;
  }

  /**
   * Prints the exception stack trace.
   */
  @Override
  public void printStackTrace() {
    super.printStackTrace(System.out);

    System.out.println("\nAggregated exceptions:\n");

    for (final Throwable childException : this.aggregatedExceptions) {
      System.out.println("\n---Begin aggregated exception---\n");
      System.out.println(childException.toString());
      childException.printStackTrace(System.out);
      System.out.print("\n---End of exception---\n");
    }
  }

  /**
   * Prints the exception stack trace.
   * @param stream The output stream.
   */
  @Override
  public void printStackTrace(final PrintStream stream) {
    // The exception's own trace comes first, then each child wrapped in begin and end markers, all
    // written to the same stream.
    super.printStackTrace(stream);

    stream.print("\nAggregated exceptions:\n");

    for (final Throwable childException : this.aggregatedExceptions) {
      stream.print("\n---Begin aggregated exception---\n");
      stream.print(childException.toString());
      childException.printStackTrace(stream);
      stream.print("\n---End of exception---\n");
    }
  }

  /**
   * Prints the exception stack trace.
   * @param writer The output writer.
   */
  @Override
  public void printStackTrace(final PrintWriter writer) {
    super.printStackTrace(writer);

    writer.print("\nAggregated exceptions:\n");
    for (final Throwable childException : this.aggregatedExceptions) {
      writer.print("\n---Begin aggregated exception---\n");
      writer.print(childException.toString());
      childException.printStackTrace(writer);
      writer.print("\n---End of exception---\n");
    }
  }

  /**
   * Returns a <code>String</code> representation of the exception, including the aggregated exceptions.
   * @return The exception message.
   */
  @Override
  public String toString() {
    // super.toString() gives the class name and message. Each child's toString follows on its own
    // line, without stack traces.
    String message = super.toString();
    message += "\nAggregated exceptions:\n";
    for (final Throwable childException : this.aggregatedExceptions) {
      message += childException.toString() + "\n";
    }
    return message;
  }

  /**
   * Gets the inner exception objects.
   * @return The aggregated exceptions.
   */
  public Throwable[] getChildExceptions() {
    return this.aggregatedExceptions;
  }
}

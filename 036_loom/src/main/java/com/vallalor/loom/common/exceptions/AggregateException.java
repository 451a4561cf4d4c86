package com.vallalor.loom.common.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An aggregate exception that contains child exceptions, allowing viewing of the true exception paths
 * while maintaining the original thrown exception.
 */
public final class AggregateException extends Exception {
    /**
     * Kept as the caller's array, not copied. A null array makes printStackTrace and toString
     * throw NullPointerException when they iterate.
     */
    private Throwable[] aggregatedExceptions;

    /**
     * Creates an aggregate exception with a default message.
     *
     * @param aggregatedExceptions the child exceptions that caused this exception
     */
    public AggregateException(Throwable[] aggregatedExceptions) {
        this("An aggregate exception occurred", aggregatedExceptions);
    }

    /**
     * Creates an aggregate exception with a specific message.
     *
     * @param message           the exception message
     * @param childExceptions   the child exceptions that caused this exception
     */
    public AggregateException(String message, Throwable[] childExceptions) {
        super(message);
        this.aggregatedExceptions = childExceptions;
    }

    @Override
    public void printStackTrace() {
        // Throwable.printStackTrace() writes to System.err, while the headers and child names
        // below go to System.out. Each child's trace also goes to System.err.
        super.printStackTrace(System.err);

        System.out.println("\nAggregated exceptions:\n");

        for (Throwable childException : aggregatedExceptions) {
            System.out.println("\n---Begin aggregated exception---\n");
            System.out.println(childException.toString());
            childException.printStackTrace();
            System.out.print("\n---End of exception---\n");
        }
    }

    @Override
    public void printStackTrace(PrintStream stream) {
        // This overload and the PrintWriter one keep all output, including child traces, in the
        // given destination.
        super.printStackTrace(stream);

        stream.print("\nAggregated exceptions:\n");

        for (Throwable childException : aggregatedExceptions) {
            stream.print("\n---Begin aggregated exception---\n");
            stream.print(childException.toString());
            childException.printStackTrace(stream);
            stream.print("\n---End of exception---\n");
        }
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);

        writer.print("\nAggregated exceptions:\n");

        for (Throwable childException : aggregatedExceptions) {
            writer.print("\n---Begin aggregated exception---\n");
            writer.print(childException.toString());
            childException.printStackTrace(writer);
            writer.print("\n---End of exception---\n");
        }
    }

    @Override
    public String toString() {
        String message = super.toString();

        message += "\nAggregated exceptions:\n";

        // Only each child's summary line is appended, not its stack trace.
        for (Throwable childException : aggregatedExceptions) {
            message += childException.toString() + "\n";
        }

        return message;
    }

    public Throwable[] getChildExceptions() {
        // Returns the stored array itself, so changes made by the caller show here.
        return aggregatedExceptions;
    }
}

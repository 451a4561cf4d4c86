package com.elverel.db.resourcegovernance.query;

/**
 * Thrown when you attempt an operation that operates only over samples of the same query when in fact the samples are for two or more.
 */
public class DifferentQueryException extends IllegalArgumentException
{
  /**
   * The message carries pid, start timestamp and full query text of both identifiers, and the text
   * may be large. A null identifier or transaction identifier throws NullPointerException while
   * formatting.
   */
  public DifferentQueryException(String message, QueryIdentifier first, QueryIdentifier second)
  {
    super(String.format("%s ( first: [ pid: %d , queryStart: %s , query: %s ], second: [ pid: %d , queryStart: %s , query: %s ])",
                        message,
                        first.getTransactionIdentifier().getPid(),
                        first.getQueryStartTimestamp(),
                        first.getQuery(),
                        second.getTransactionIdentifier().getPid(),
                        second.getQueryStartTimestamp(),
                        second.getQuery()));
  }
}

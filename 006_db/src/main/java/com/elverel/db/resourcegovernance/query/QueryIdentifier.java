package com.elverel.db.resourcegovernance.query;

import com.elverel.db.resourcegovernance.tx.TransactionIdentifier;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * Represents a query that is performed in a transaction.  Queries are identified by their transaction
 * and the time at which they were started on the connection.
 * <p>
 * This class should be thread-safe.
 * </p>
 */
public class QueryIdentifier
{
  /**
   * Fields are final and assigned once. The Timestamp is stored as passed in.
   */
  private final TransactionIdentifier m_txId;
  private final Timestamp m_queryStartTimestamp;
  private final String m_query;

  public QueryIdentifier(TransactionIdentifier txId, Timestamp queryStartTimestamp, String query)
  {
    m_txId = txId;
    m_queryStartTimestamp = queryStartTimestamp;
    m_query = query;
  }

  public TransactionIdentifier getTransactionIdentifier()
  {
    return m_txId;
  }

  public String getQuery()
  {
    return m_query;
  }

  public Timestamp getQueryStartTimestamp()
  {
    return m_queryStartTimestamp;
  }

  @Override
  public boolean equals(Object other)
  {
    // only the txIds and timestamps need to match; the query will of course be the same, and
    // since the string might be extremely large, we don't want to bother calculating it's hash or equals
    if (this == other)
      return true;
    // Uses getClass rather than instanceof, so a subclass instance never equals a QueryIdentifier.
    if ((other == null) || (getClass() != other.getClass()))
      return false;

    QueryIdentifier that = (QueryIdentifier)other;

    // Query text is ignored, so two identifiers with the same transaction and start time are equal
    // even if their text differs. Two null timestamps count as equal.
    return (Objects.equals(m_txId, that.m_txId)
            && Objects.equals(m_queryStartTimestamp, that.m_queryStartTimestamp));
  }

  @Override
  public int hashCode()
  {
    // only the txIds and timestamps need to match; the query will of course be the same, and
    // since the string might be extremely large, we don't want to bother calculating it's hash or equals
    return Objects.hash(m_txId, m_queryStartTimestamp);
  }
}

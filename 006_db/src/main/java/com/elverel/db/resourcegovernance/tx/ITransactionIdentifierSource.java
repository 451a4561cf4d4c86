/*
 * Finds the PostgreSQL transaction identifier behind a Spring transaction status.
 */
package com.elverel.db.resourcegovernance.tx;

import org.springframework.transaction.TransactionStatus;

public interface ITransactionIdentifierSource {
    TransactionIdentifier getTransactionIdentifier(TransactionStatus status);
}

/*
 * An unchecked IllegalArgumentException raised when a stat sample is paired with a different
 * transaction; its message appends the pid and start timestamp of both identifiers.
 */
package com.elverel.db.resourcegovernance.tx;

public class DifferentTransactionException extends IllegalArgumentException {

    public DifferentTransactionException(String message, TransactionIdentifier first, TransactionIdentifier second) {
        super(String.format("%s ( first: [ pid: %d , txStart: %s ], second: [ pid: %d , txStart: %s ])",
                            message,
                            first.getPid(),
                            first.getTransactionStartTimestamp(),
                            second.getPid(),
                            second.getTransactionStartTimestamp()
        ));
    }
}

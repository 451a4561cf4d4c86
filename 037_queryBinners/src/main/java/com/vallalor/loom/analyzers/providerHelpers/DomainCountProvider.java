package com.vallalor.loom.analyzers.providerHelpers;

/**
 * Walks the distinct values of a column (its domain) in order, with the number of rows holding
 * each. The current entry is read with the peek methods; next() moves to the following one.
 */
public interface DomainCountProvider {
    /** The entries from the current one to the end. */
    int domainsLeft();

    boolean pastEnd();

    /** True when the current entry is the column's null value. */
    boolean peekIsNull();

    long peekCount();

    void next();
}

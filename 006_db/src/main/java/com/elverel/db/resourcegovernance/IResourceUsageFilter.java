/*
 * Predicate over a transaction's resource usage, deciding whether that usage matches a filter.
 */
package com.elverel.db.resourcegovernance;

import com.elverel.db.resourcegovernance.tx.TransactionResourceUsage;

import java.util.function.Predicate;

public interface IResourceUsageFilter extends Predicate<TransactionResourceUsage>
{

}

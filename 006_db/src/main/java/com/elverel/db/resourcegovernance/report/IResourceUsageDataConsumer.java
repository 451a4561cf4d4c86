package com.elverel.db.resourcegovernance.report;

import com.elverel.db.resourcegovernance.ITransactionActorContext;
import com.elverel.db.resourcegovernance.tx.TransactionResourceUsage;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Interface for classes that consume information about current usage of the pgsql server by active transactions.
 * <p>
 * These consumers can be used to notify clients of resource usage or as triggers to perform other actions,
 * like termination of queries.
 * </p>
 */
public interface IResourceUsageDataConsumer extends Consumer<Map<ITransactionActorContext, TransactionResourceUsage>>
{
}

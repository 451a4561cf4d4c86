package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;

import io.reactivex.Single;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.exceptions.RequestValidationException;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * Base of the backup statements: the node validates a statement, then executes it; both need a
 * running backup service.
 */
public abstract class AbstractBackupStatement
{
    public abstract AuditableEventType getAuditEventType();

    public void validate(QueryState state) throws RequestValidationException
    {
        DatabaseDescriptor.getBackupService().checkState();
    }

    public abstract Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime);
}

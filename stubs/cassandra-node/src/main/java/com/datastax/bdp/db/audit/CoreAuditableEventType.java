/* Stand-in for the node's audit-log event types; only the backup statements' events. */
package com.datastax.bdp.db.audit;

public enum CoreAuditableEventType implements AuditableEventType
{
    CREATE_BACKUP_STORE, ALTER_BACKUP_STORE, LIST_BACKUP_STORES, RUN_RESTORE
}

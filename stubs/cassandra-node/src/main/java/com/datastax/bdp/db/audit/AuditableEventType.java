/* Stand-in for the node's audit-log event type interface. */
package com.datastax.bdp.db.audit;

public interface AuditableEventType
{
    String name();
}

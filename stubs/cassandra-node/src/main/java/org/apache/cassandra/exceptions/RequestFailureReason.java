/* Stand-in for the node's RequestFailureReason, which has BACKUP_SERVICE_NOT_RUNNING beyond cassandra-all 4.1's. */
package org.apache.cassandra.exceptions;

public enum RequestFailureReason
{
    UNKNOWN, READ_TOO_MANY_TOMBSTONES, TIMEOUT, INCOMPATIBLE_SCHEMA, NODE_DOWN, BACKUP_SERVICE_NOT_RUNNING
}

/* Stand-in for the node's fork-only InternalRequestExecutionException: a request failure carrying its reason. */
package org.apache.cassandra.exceptions;

public class InternalRequestExecutionException extends RuntimeException
{
    public final RequestFailureReason reason;

    public InternalRequestExecutionException(RequestFailureReason reason, String message)
    {
        super(message);
        this.reason = reason;
    }
}

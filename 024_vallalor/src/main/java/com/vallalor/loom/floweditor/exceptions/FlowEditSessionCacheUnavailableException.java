/*
 * Unchecked exception that only wraps a cause, adding no status info or message parameters.
 */
package com.vallalor.loom.floweditor.exceptions;

@SuppressWarnings("serial")
public class FlowEditSessionCacheUnavailableException extends RuntimeException {
    public FlowEditSessionCacheUnavailableException(Throwable cause) {
        super(cause);
    }
}

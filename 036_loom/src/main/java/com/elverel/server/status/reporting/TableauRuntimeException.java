/*
 * An unchecked exception that pairs a message and a cause with the ServerStatusInfo that handlers
 * read through IStatusException, so they can report it without knowing its concrete type.
 */
package com.elverel.server.status.reporting;

/**
 * An unchecked exception that carries the status to report for it.
 */
public class TableauRuntimeException extends RuntimeException implements IStatusException {
    /**
     * Set once by every constructor and never replaced.
     */
    private final ServerStatusInfo serverStatusInfo;

    public TableauRuntimeException(ServerStatusInfo serverStatusInfo) {
        this.serverStatusInfo = serverStatusInfo;
    }

    public TableauRuntimeException(String message, ServerStatusInfo serverStatusInfo) {
        super(message);
        this.serverStatusInfo = serverStatusInfo;
    }

    public TableauRuntimeException(String message, ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(message, cause);
        this.serverStatusInfo = serverStatusInfo;
    }

    /**
     * With only a cause, RuntimeException takes the cause's toString as the message.
     */
    public TableauRuntimeException(ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(cause);
        this.serverStatusInfo = serverStatusInfo;
    }

    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return serverStatusInfo;
    }
}

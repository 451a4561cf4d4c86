package com.elverel.server.status.reporting;

/**
 * An exception that carries the status to report for it.
 */
public interface IStatusException {
    ServerStatusInfo getServerStatusInfo();
}

package com.elverel.server.status.reporting;

/**
 * The status of a failed request: its error code, who it is attributed to and its gRPC status,
 * from which the HTTP status follows.
 */
public final class ServerStatusInfo {
    private final TableauErrorCode tableauErrorCode;
    private final TableauErrorSource tableauErrorSource;
    private final TableauStatusCode tableauStatusCode;

    public ServerStatusInfo(TableauErrorCode tableauErrorCode, TableauErrorSource tableauErrorSource,
            TableauStatusCode tableauStatusCode) {
        this.tableauErrorCode = tableauErrorCode;
        this.tableauErrorSource = tableauErrorSource;
        this.tableauStatusCode = tableauStatusCode;
    }

    public TableauErrorCode getTableauErrorCode() {
        return tableauErrorCode;
    }

    public TableauErrorSource getTableauErrorSource() {
        return tableauErrorSource;
    }

    public TableauStatusCode getTableauStatusCode() {
        return tableauStatusCode;
    }

    public int getHttpStatusCode() {
        return tableauStatusCode.getHttpStatusCode();
    }

    @Override
    public String toString() {
        return "ServerStatusInfo{errorCode=" + tableauErrorCode + ", errorSource=" + tableauErrorSource
                + ", statusCode=" + tableauStatusCode + "}";
    }
}

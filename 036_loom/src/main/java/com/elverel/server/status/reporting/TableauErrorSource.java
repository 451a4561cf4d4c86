package com.elverel.server.status.reporting;

/**
 * Who an error is attributed to.
 */
public enum TableauErrorSource {
    Client,
    System,
    Content,
    DataSource,
    Configuration,
    NeedsClassification
}

package com.elverel.db.datasource.db.selector;

/**
 * Watches a service and hands its leader to the consumer, once at start and on every change.
 */
public interface IServiceLeaderSelector {
    void setConsumer(IServiceLeaderConsumer consumer);

    void start();

    void stop();
}

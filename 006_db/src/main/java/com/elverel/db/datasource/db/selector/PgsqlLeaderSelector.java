/*
 * Publishes the first listed instance of the registry's service as leader to the consumer, or null
 * when the list is empty. It does this once from an explicit lookup in start, and again whenever
 * the discovery client passes a new instance list to the watcher.
 */
package com.elverel.db.datasource.db.selector;

import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.config.LegacyPgsqlRegistry;

import java.util.List;

/**
 * The repository leader: the first "pgsql" instance the discovery client lists.
 */
public class PgsqlLeaderSelector implements IServiceLeaderSelector {
    private final IServiceDiscoveryClient m_discoveryClient;
    private final IServiceInstanceWatcher m_watcher = (service, instances) -> publish(instances);
    private volatile IServiceLeaderConsumer m_consumer;

    public PgsqlLeaderSelector(IServiceDiscoveryClient discoveryClient) {
        m_discoveryClient = discoveryClient;
    }

    @Override
    public void setConsumer(IServiceLeaderConsumer consumer) {
        m_consumer = consumer;
    }

    @Override
    public void start() {
        // The watcher is registered before the first lookup, so a change that comes after that
        // lookup still reaches publish.
        m_discoveryClient.register(m_watcher, LegacyPgsqlRegistry.SERVICE);
        publish(m_discoveryClient.findInstances(LegacyPgsqlRegistry.SERVICE));
    }

    @Override
    public void stop() {
        m_discoveryClient.unregister(m_watcher, LegacyPgsqlRegistry.SERVICE);
    }

    private void publish(List<ServiceInstanceInfo> instances) {
        // The consumer is read once so the null check and the call use the same one; with none set
        // the leader is dropped, so setConsumer must come before start for the first leader to be
        // seen.
        IServiceLeaderConsumer consumer = m_consumer;
        if (consumer != null) {
            consumer.setTarget(instances.isEmpty() ? null : instances.get(0));
        }
    }
}

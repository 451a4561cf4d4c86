/*
 * Exposes the repository PostgreSQL as a registry holding one instance, with id "pgsql-0". Each
 * fetch reads host and port from the app config, falling back to localhost and the default port,
 * and replaces the whole list. Start performs one fetch. After that, the list changes only when
 * fetch is called again.
 */
package com.elverel.config;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.service.repository.RepositoryConstants;

import java.util.List;

/**
 * The repository PostgreSQL as a service registry with one instance, read from pgsql.host and
 * pgsql.port on every fetch.
 */
public class LegacyPgsqlRegistry implements ServiceRegistry {
    public static final String SERVICE = "pgsql";

    private final IAppConfig m_appConfig;
    /**
     * Empty until start or fetch runs; volatile so getInstances on any thread sees the list the
     * last fetch published.
     */
    private volatile List<ServiceInstanceInfo> m_instances = List.of();

    public LegacyPgsqlRegistry(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    @Override
    public void fetch() {
        String host = m_appConfig.getProperty(RepositoryConstants.PGSQL_HOST, String.class).orElse("localhost");
        int port = m_appConfig.getProperty(RepositoryConstants.PGSQL_PORT, Integer.class).orElse(RepositoryConstants.DEFAULT_PGSQL_PORT);
        // The port is registered under the service name, which is how RepositoryConnection finds
        // it with hasPort(SERVICE).
        m_instances = List.of(new ServiceInstanceInfo.Builder().service(SERVICE).id(SERVICE + "-0").host(host).port(SERVICE, port).build());
    }

    @Override
    public void start() {
        fetch();
    }

    @Override
    public List<ServiceInstanceInfo> getInstances() {
        return m_instances;
    }
}

package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;

import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;

/**
 * With jdbc.connections.lazy.enabled, a connection is only taken from the pool when the first
 * statement needs it.
 */
final class LazyConnectionsConfiguration {
    static final String LAZY = "jdbc.connections.lazy.enabled";

    private LazyConnectionsConfiguration() {
    }

    static CloseableDataSource configure(CloseableDataSource dataSource, IAppConfig appConfig) {
        if (!appConfig.getProperty(LAZY, Boolean.class).orElse(false)) {
            return dataSource;
        }
        return CloseableDataSource.of(new LazyConnectionDataSourceProxy(dataSource), dataSource::close);
    }
}

/*
 * Applies the URL, credentials, pool size and driver properties from RepositoryConnection to a
 * commons-dbcp2 pool, and returns it wrapped so that closing the wrapper closes the pool.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Points a commons-dbcp2 pool at a repository instance.
 */
final class BasicDataSourceConfiguration {
    private BasicDataSourceConfiguration() {
    }

    static CloseableDataSource configure(BasicDataSource dataSource, ServiceInstanceInfo instance, IAppConfig appConfig,
        DataSourceOptions options, IRepositoryConfigurationUtils repositoryConfigUtils) {
        RepositoryConnection connection = RepositoryConnection.of(instance, appConfig, options, repositoryConfigUtils);
        dataSource.setUrl(connection.m_url);
        dataSource.setUsername(connection.m_login);
        dataSource.setPassword(connection.m_secret);
        dataSource.setMaxTotal(options.getMaxPoolSize());
        // RepositoryConnection fills the properties only through setProperty, so every key and
        // value is a String and the casts hold.
        connection.m_properties.forEach((k, v) -> dataSource.addConnectionProperty((String) k, (String) v));
        // The pool serves as both the delegate and the resource that close shuts down.
        return CloseableDataSource.of(dataSource, dataSource);
    }
}

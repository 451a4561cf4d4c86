/*
 * Applies the URL, credentials, pool size and driver properties from RepositoryConnection to a
 * HikariCP pool. It also names the pool after the application and host, and returns it wrapped so
 * that closing the wrapper closes the pool.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;
import com.zaxxer.hikari.HikariDataSource;

/**
 * Points a HikariCP pool at a repository instance.
 */
final class HikariDataSourceConfiguration {
    private HikariDataSourceConfiguration() {
    }

    static CloseableDataSource configure(HikariDataSource dataSource, ServiceInstanceInfo instance, IAppConfig appConfig,
        DataSourceOptions options, IRepositoryConfigurationUtils repositoryConfigUtils) {
        RepositoryConnection connection = RepositoryConnection.of(instance, appConfig, options, repositoryConfigUtils);
        dataSource.setJdbcUrl(connection.m_url);
        dataSource.setUsername(connection.m_login);
        dataSource.setPassword(connection.m_secret);
        dataSource.setMaximumPoolSize(options.getMaxPoolSize());
        // For application "reports" on host "db1", the pool is named "reports-db1".
        dataSource.setPoolName(options.getApplicationName() + "-" + instance.getHost());
        // The whole driver property set is handed to the pool at once.
        dataSource.setDataSourceProperties(connection.m_properties);
        return CloseableDataSource.of(dataSource, dataSource);
    }
}

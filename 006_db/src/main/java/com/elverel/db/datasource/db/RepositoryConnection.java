/*
 * Derives everything needed to open a JDBC connection to one repository instance. It builds the
 * PostgreSQL URL from the instance host, its registered port (or else the configured port) and the
 * database name from the options. Login and secret come from RepositoryUserInfoReader for the
 * options' application and connection user. It then adds driver properties for application name,
 * login timeout, optional TCP keepalive and SSL.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.service.repository.RepositoryConstants;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import java.util.Properties;

/**
 * The JDBC URL, credentials and driver properties for connecting to a repository instance as the
 * options' user.
 */
final class RepositoryConnection {
    final String m_url;
    final String m_login;
    final String m_secret;
    /**
     * Filled only inside of, through setProperty, so the pool configurations can treat keys and
     * values as Strings.
     */
    final Properties m_properties = new Properties();

    private RepositoryConnection(String url, String login, String secret) {
        m_url = url;
        m_login = login;
        m_secret = secret;
    }

    static RepositoryConnection of(ServiceInstanceInfo instance, IAppConfig appConfig, DataSourceOptions options,
        IRepositoryConfigurationUtils repositoryConfigUtils) {
        // An instance published by LegacyPgsqlRegistry carries its port under the "pgsql" service
        // name; any other instance falls back to the configured port.
        int port = instance.hasPort(LegacyPgsqlRegistry.SERVICE) ? instance.getPort(LegacyPgsqlRegistry.SERVICE)
            : repositoryConfigUtils.getPgsqlPort();
        String url = "jdbc:postgresql://" + instance.getHost() + ":" + port + "/" + options.getDatabaseName();
        IBasicRepositoryUserInfo user = new RepositoryUserInfoReader(options.getApplicationName(), appConfig)
            .getUserInfo(options.getConnectionUser());
        RepositoryConnection connection = new RepositoryConnection(url, user.getLogin(), user.getSecret());
        connection.m_properties.setProperty("ApplicationName", options.getApplicationName());
        // PostgreSQL JDBC driver property; the configured timeout is passed through as text.
        connection.m_properties.setProperty("loginTimeout", String.valueOf(repositoryConfigUtils.getJdbcLoginTimeout()));
        // tcpKeepAlive is set only when the config has a value, so otherwise the driver's own
        // default applies.
        appConfig.getProperty(RepositoryConstants.JDBC_KEEPALIVE, Boolean.class)
            .ifPresent(keepalive -> connection.m_properties.setProperty("tcpKeepAlive", keepalive.toString()));
        // Both properties are set only with SSL enabled; otherwise no ssl settings are passed.
        if (repositoryConfigUtils.isSslEnabled()) {
            connection.m_properties.setProperty("ssl", "true");
            connection.m_properties.setProperty("sslmode", repositoryConfigUtils.getSslMode());
        }
        return connection;
    }
}

/*
 * Every connection request goes through current. It describes the configured repository as a
 * string and compares it with the string the current routing data source was built for. On the
 * first request, or when the string differs, it closes the old routing data source, creates a new
 * one from the factory, initialises it and remembers the new description. Both current and close
 * hold this object's lock. After close, the next request builds afresh.
 */
package com.elverel.db.datasource.db;

import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.service.repository.RepositoryDescriptor;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * The repository data source the application uses. It builds its routing data source on first
 * use and builds a new one when the configured repository (flavor, host, port, proxy) changes.
 */
public class ReconfigurableDataSource extends AbstractDataSource {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ReconfigurableDataSource.class);

    private final DataSourceOptions m_dataSourceOptions;
    private final IRepositoryConfigurationUtils m_repositoryConfigUtils;
    private final IFeatureFlagService m_featureFlagService;
    private final DataSourceFactory m_factory;
    /**
     * Both fields are read and written only under this object's lock, and change together.
     */
    private RoutingDataSource m_current;
    private String m_currentRepository;

    public ReconfigurableDataSource(DataSourceOptions dataSourceOptions, IRepositoryConfigurationUtils repositoryConfigUtils,
        IFeatureFlagService featureFlagService, DataSourceFactory factory) {
        m_dataSourceOptions = dataSourceOptions;
        m_repositoryConfigUtils = repositoryConfigUtils;
        m_featureFlagService = featureFlagService;
        m_factory = factory;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return current().getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return current().getConnection(username, password);
    }

    synchronized RoutingDataSource current() {
        // The configuration is re-read and described on every connection request; that is how a
        // change is noticed.
        String repository = describe(RepositoryDescriptor.fromRepositoryConfigurationUtils(m_repositoryConfigUtils));
        // A null current covers both first use and use after close.
        if (m_current == null || !repository.equals(m_currentRepository)) {
            if (m_current != null) {
                S_LOGGER.info("Repository changed from {} to {}; rebuilding the data source", m_currentRepository, repository);
                m_current.close();
            }
            RoutingDataSource dataSource = m_factory.createDataSource(m_dataSourceOptions);
            // Initialised before it is stored, and under the lock, so other callers never get a
            // data source that has not been initialised.
            dataSource.init();
            m_current = dataSource;
            m_currentRepository = repository;
        }
        return m_current;
    }

    private static String describe(RepositoryDescriptor descriptor) {
        return descriptor.getFlavor() + "://" + descriptor.getPgsqlHost() + ":" + descriptor.getPgsqlPort()
            + (descriptor.isUsingProxy() ? " via " + descriptor.getProxyHost() + ":" + descriptor.getProxyPort() : "");
    }

    public synchronized void close() {
        if (m_current != null) {
            m_current.close();
            m_current = null;
        }
    }
}

/*
 * Builds routing datasources that follow the current database master, and the per-instance pools
 * behind them. createDataSource always goes to createPgsqlRoutingDatasource, which hands a
 * PgsqlLeaderSelector-backed PgsqlRoutingDataSource the callback from
 * buildRoutingDataSourceCallback. RoutingDataSource calls that callback's createDataSource when a
 * new master is set and its destroyDataSource on the master it replaces. The callback picks a
 * Hikari or DBCP2 pool from the options and then passes it through three wrapping configurations.
 * The application config and repository utilities given to the constructor are shared by every
 * pool the callback builds.
 */
package com.elverel.db.datasource.db;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.config.DataSourceType;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;
import com.zaxxer.hikari.HikariDataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory to create datasources. The datasources returned by this factory will automatically
 * handle connecting to the correct master database instances.
 */
@SuppressWarnings({"checkstyle:DesignForExtension", "unused"})
public class DataSourceFactory {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(DataSourceFactory.class);

    /**
     * The application configuration.
     */
    private final IAppConfig m_appConfig;

    /**
     * The repository configuration utility.
     */
    private final IRepositoryConfigurationUtils m_repositoryConfigUtils;

    /**
     * The service discovery client.
     */
    private IServiceDiscoveryClient m_discoveryClient;

    // The three collaborators are stored as given, with no null checks, and are used later when
    // pools are built.
    public DataSourceFactory(
        IServiceDiscoveryClient serviceDiscoveryClient,
        IAppConfig appConfig,
        IRepositoryConfigurationUtils repositoryConfigurationUtils
    ) {
        m_appConfig = appConfig;
        m_repositoryConfigUtils = repositoryConfigurationUtils;
        m_discoveryClient = serviceDiscoveryClient;
    }

    // Every options value gives a Pgsql routing datasource; the datasource type in the options
    // only picks the pool class later, inside the callback.
    public RoutingDataSource createDataSource(DataSourceOptions dataSourceOptions) {
        // NB: When a new datasource type is implemented, update this to with the corresponding builder
        S_LOGGER.info( "Creating datasource with options {}", dataSourceOptions );
        return createPgsqlRoutingDatasource(dataSourceOptions);
    }

    RoutingDataSource createPgsqlRoutingDatasource(DataSourceOptions dataSourceOptions) {
        S_LOGGER.info(
            "Creating a PgsqlRoutingDatasource ; default user {}",
            dataSourceOptions.getConnectionUser()
        );
        // The result is not started here: its init must run to start leader selection, and until a
        // master is set its getConnection waits up to the wait-for-master limit and then throws
        // SQLTimeoutException.
        return PgsqlRoutingDataSource
            .create(m_appConfig, m_discoveryClient, buildRoutingDataSourceCallback(), dataSourceOptions);
    }

    @VisibleForTesting
    RoutingDataSource.ICallback buildRoutingDataSourceCallback() {
        // Each call builds a new callback that captures this factory's config and repository
        // utilities, so every instance pool uses the same settings.
        return new RoutingDataSource.ICallback() {

            @Override
            public CloseableDataSource createDataSource( //
                ServiceInstanceInfo instance, DataSourceOptions dataSourceOptions ) {
                CloseableDataSource dataSource;
                // The constant is the receiver, so a null type simply fails the test; any type
                // other than HIKARI, null included, gets a DBCP2 BasicDataSource.
                if (DataSourceType.HIKARI.equals(dataSourceOptions.getDataSourceType())) {
                    dataSource =
                        HikariDataSourceConfiguration.configure(
                            new HikariDataSource(),
                            instance,
                            m_appConfig,
                            dataSourceOptions,
                            m_repositoryConfigUtils
                        );
                } else {
                    dataSource =
                        BasicDataSourceConfiguration.configure(
                            new BasicDataSource(),
                            instance,
                            m_appConfig,
                            dataSourceOptions,
                            m_repositoryConfigUtils
                        );
                }

                // Each step takes the result of the step before it, so the role step gets the bare
                // pool, the lazy step gets the role step's result and the monitoring step gets the
                // lazy step's result.
                dataSource = WithRoleConnectionsConfiguration.configure(dataSource, m_appConfig);
                dataSource = LazyConnectionsConfiguration.configure(dataSource, m_appConfig);
                dataSource = DataSourceMonitoringConfiguration.configure(dataSource, m_appConfig);
                return dataSource;
            }

            @Override
            public void destroyDataSource( //
                ServiceInstanceInfo instance, CloseableDataSource dataSource ) {
                // An exception thrown by close is caught and logged by RoutingDataSource.destroy,
                // so the master switch still goes on.
                dataSource.close();
            }
        };

    }
}

/*
 * Adds to RoutingDataSource only a static factory that wires in a PgsqlLeaderSelector over the
 * given discovery client, so leader election picks the Pgsql master. The constructor is private,
 * so create is the only way to get an instance.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.db.selector.IServiceLeaderSelector;
import com.elverel.db.datasource.db.selector.PgsqlLeaderSelector;

/**
 * Routing datasource to connect to Pgsql instances.
 */
@SuppressWarnings("FinalClass")
public class PgsqlRoutingDataSource extends RoutingDataSource {

    public static PgsqlRoutingDataSource create( //
        IAppConfig app,
        IServiceDiscoveryClient discoveryClient,
        ICallback callback,
        DataSourceOptions dataSourceOptions) {
        // The selector is built new for each datasource and is not started here; the inherited
        // init starts it.
        return new PgsqlRoutingDataSource(
            new PgsqlLeaderSelector(discoveryClient), //
            callback,
            app,
            dataSourceOptions
        );
    }

    private PgsqlRoutingDataSource(
        IServiceLeaderSelector leaderSelector, //
        ICallback callback,
        IAppConfig appConfig,
        DataSourceOptions dataSourceOptions) {
        super(leaderSelector, callback, appConfig, dataSourceOptions);
    }
}

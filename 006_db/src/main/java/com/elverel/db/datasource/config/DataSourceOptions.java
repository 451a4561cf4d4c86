/*
 * Immutable settings for the repository data source, assembled only through the Builder. The
 * builder starts from defaults: HIKARI, 10 connections, database "workgroup" and an empty
 * application name. fromAppConfig overrides the pool type, pool size and database name where the
 * config sets them, and the with methods set the application name and user context. build copies
 * the builder's fields as they stand and validates nothing.
 */
package com.elverel.db.datasource.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.model.DatabaseUserContext;
import com.elverel.service.repository.user.IRepositoryUser;

/**
 * How the repository data source connects: for which application, as which user, through which
 * pool and with how many connections.
 */
public final class DataSourceOptions {
    /**
     * Config keys read by Builder.fromAppConfig.
     */
    public static final String DATASOURCE_TYPE = "jdbc.datasource.type";
    public static final String MAX_POOL_SIZE = "jdbc.connections.max";
    public static final String DATABASE_NAME = "pgsql.database";

    private final String m_applicationName;
    private final DatabaseUserContext m_databaseUserContext;
    private final DataSourceType m_dataSourceType;
    private final int m_maxPoolSize;
    private final String m_databaseName;

    /**
     * Copies field by field, so changing the builder after build does not affect this object.
     */
    private DataSourceOptions(Builder builder) {
        m_applicationName = builder.m_applicationName;
        m_databaseUserContext = builder.m_databaseUserContext;
        m_dataSourceType = builder.m_dataSourceType;
        m_maxPoolSize = builder.m_maxPoolSize;
        m_databaseName = builder.m_databaseName;
    }

    public String getApplicationName() {
        return m_applicationName;
    }

    public DatabaseUserContext getDatabaseUserContext() {
        return m_databaseUserContext;
    }

    /**
     * The repository user the connections log in as.
     */
    public IRepositoryUser getConnectionUser() {
        // Without a user context there is no connection user, and null is returned.
        return m_databaseUserContext == null ? null : m_databaseUserContext.getConnectionUser();
    }

    public DataSourceType getDataSourceType() {
        return m_dataSourceType;
    }

    public int getMaxPoolSize() {
        return m_maxPoolSize;
    }

    public String getDatabaseName() {
        return m_databaseName;
    }

    @Override
    public String toString() {
        // Prints the connection user rather than the context object.
        return "DataSourceOptions{applicationName=" + m_applicationName + ", user=" + getConnectionUser()
            + ", type=" + m_dataSourceType + ", maxPoolSize=" + m_maxPoolSize + ", database=" + m_databaseName + "}";
    }

    public static final class Builder {
        /**
         * Defaults used when neither the config nor a with method sets a value.
         */
        private String m_applicationName = "";
        private DatabaseUserContext m_databaseUserContext;
        private DataSourceType m_dataSourceType = DataSourceType.HIKARI;
        private int m_maxPoolSize = 10;
        private String m_databaseName = "workgroup";

        private Builder() {
        }

        public static Builder instance() {
            return new Builder();
        }

        /**
         * Takes the pool type, pool size and database name from the app config where set.
         */
        public Builder fromAppConfig(IAppConfig appConfig) {
            // The value is trimmed and upper-cased before valueOf, so " hikari " gives HIKARI; a
            // name matching no DataSourceType throws IllegalArgumentException.
            appConfig.getProperty(DATASOURCE_TYPE, String.class).ifPresent(t -> m_dataSourceType = DataSourceType.valueOf(t.trim().toUpperCase()));
            // Taken as is; no bound is checked on the size.
            appConfig.getProperty(MAX_POOL_SIZE, Integer.class).ifPresent(n -> m_maxPoolSize = n);
            appConfig.getProperty(DATABASE_NAME, String.class).ifPresent(n -> m_databaseName = n);
            return this;
        }

        /**
         * Independent of fromAppConfig, so the two may be called in either order.
         */
        public Builder withApplicationName(String applicationName) {
            m_applicationName = applicationName;
            return this;
        }

        public Builder withDatabaseUserContext(DatabaseUserContext databaseUserContext) {
            m_databaseUserContext = databaseUserContext;
            return this;
        }

        /**
         * The user context may still be null here, which getConnectionUser then turns into a null
         * user.
         */
        public DataSourceOptions build() {
            return new DataSourceOptions(this);
        }
    }
}

/*
 * Builds three Hibernate properties from the app config and the data source options on each call:
 * the schema action, the SQL logging flag and the connection application name.
 */
package com.elverel.db.jpa.config.properties;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.datasource.config.DataSourceOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * The Hibernate settings: schema handling (hibernate.hbm2ddl.auto, default none), SQL logging
 * (hibernate.show_sql) and the application name for the connections.
 */
public class HibernatePropertySource implements IPropertySource {
    private final IAppConfig m_appConfig;
    private final DataSourceOptions m_dataSourceOptions;

    public HibernatePropertySource(IAppConfig appConfig, DataSourceOptions dataSourceOptions) {
        m_appConfig = appConfig;
        m_dataSourceOptions = dataSourceOptions;
    }

    @Override
    public Map<String, Object> getProperties() {
        // A HashMap accepts a null application name, which Map.of would reject with
        // NullPointerException.
        Map<String, Object> properties = new HashMap<>();
        // Absent settings fall back to none, which takes no schema action, and to false for SQL
        // logging.
        properties.put("hibernate.hbm2ddl.auto", m_appConfig.getProperty("hibernate.hbm2ddl.auto", String.class).orElse("none"));
        properties.put("hibernate.show_sql", m_appConfig.getProperty("hibernate.show_sql", Boolean.class).orElse(false));
        properties.put("hibernate.connection.ApplicationName", m_dataSourceOptions.getApplicationName());
        return properties;
    }
}

package com.elverel.db.datasource.config;

/**
 * The connection pool behind the data source: HikariCP or commons-dbcp2.
 */
public enum DataSourceType {
    HIKARI,
    DBCP
}

package com.elverel.db.annotations;

/**
 * What {@link ImportDataSourceConfiguration} sets up besides the repository data source: a JDBC
 * transaction manager, or JPA (Hibernate) with its transaction manager.
 */
public enum Features {
    TX,
    HIBERNATE_AND_TX
}

package com.elverel.db.datasource.db;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * A data source that holds resources (a pool) and is closed when the repository instance it
 * points at goes away.
 */
public interface CloseableDataSource extends DataSource {
    void close();

    /**
     * The target with a close that closes the given resource.
     */
    static CloseableDataSource of(DataSource target, AutoCloseable resource) {
        return new Delegating(target) {
            @Override
            public void close() {
                try {
                    resource.close();
                } catch (Exception e) {
                    throw new IllegalStateException("Failed to close data source", e);
                }
            }
        };
    }

    /**
     * Passes every call, close included, to a wrapped closeable data source.
     */
    class Delegating extends DelegatingDataSource implements CloseableDataSource {
        public Delegating(DataSource target) {
            super(target);
        }

        @Override
        public void close() {
            ((CloseableDataSource) obtainTargetDataSource()).close();
        }
    }
}

package com.elverel.jdbcquerylogger;

import com.vallalor.core.config.IAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the SQL of the statements a connection prepares, at info level, or at debug level when
 * jdbcquerylogger.debug is set.
 */
public class QueryLoggingConfiguration {
    private static final Logger S_LOGGER = LoggerFactory.getLogger("jdbcquerylogger");

    private final boolean m_debug;

    public QueryLoggingConfiguration(IAppConfig app) {
        m_debug = app.getProperty("jdbcquerylogger.debug", Boolean.class).orElse(false);
    }

    public void log(String sql) {
        if (m_debug) {
            S_LOGGER.debug("{}", sql);
        } else {
            S_LOGGER.info("{}", sql);
        }
    }
}

/*
 * Runs metadata queries against Snowflake over JDBC. Each query method opens its own connection
 * from the given Properties through getConnection and submits its SQL asynchronously. It then
 * polls the query status every two seconds until the status leaves RUNNING or RESUMING_WAREHOUSE,
 * and reads rows only on SUCCESS. Failures are logged rather than thrown, so callers always get a
 * set or map, possibly empty. getSchemaName builds the NB_-prefixed name that getSchemaNames
 * filters on, and escapeLiteral prepares the ids quoted into the UDT query.
 */
package com.valsaria.iotbridge.snowflake.util;

import com.valsaria.common.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.snowflake.client.core.QueryStatus;
import net.snowflake.client.jdbc.SnowflakeDriver;
import net.snowflake.client.jdbc.SnowflakeResultSet;
import net.snowflake.client.jdbc.SnowflakeStatement;

import org.eclipse.tahu.message.model.EdgeNodeDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Snowflake JDBC lower-level utility methods.
 */
public class SnowflakeUtils {
    private static Logger logger = LoggerFactory.getLogger(SnowflakeUtils.class.getName());

    /**
     * These are names of entries in the connection Properties. The same Properties object is
     * handed to the driver whole, so entries such as user and password reach it directly. This
     * class itself reads only the database, schema, connect_string and schema_version entries.
     */
    public static final String USER_KEY = "user";
    public static final String PASSWORD_KEY = "password";
    public static final String URL_KEY = "url";
    public static final String ACCOUNT_KEY = "account";
    public static final String PRIVATE_KEY_KEY = "private_key";
    public static final String PORT_KEY = "port";
    public static final String HOST_KEY = "host";
    public static final String SCHEMA_KEY = "schema";
    public static final String SCHEME_KEY = "scheme";
    public static final String DATABASE_KEY = "database";
    public static final String CONNECT_STRING_KEY = "connect_string";
    public static final String SSL_KEY = "ssl";
    public static final String WAREHOUSE_KEY = "warehouse";
    public static final String ROLE_KEY = "role";
    public static final String SCHEMA_VERSION = "schema_version";

    private SnowflakeUtils() {
    }

    /**
     * Gets all of the schema names found for this Snowflake connection for "Edge Node" (NB_) schemas.
     *
     * @param connectionProperties the connection properties for the Snowflake connection
     * @param includeMetaSchemas   whether or not to include "meta" schemas such as "IBSNOW"
     * @return the set of names
     */
    public static Set<String> getSchemaNames(final Properties connectionProperties, final boolean includeMetaSchemas) {
        // This set is returned even after a failure, so empty means either no matching schemas or
        // a logged error.
        Set<String> schemaNames = new HashSet<>();
        try (Connection connection = getConnection(connectionProperties);
             Statement statement = connection.createStatement()) {
            // The database property is upper-cased and placed unquoted in the command. If the
            // property is missing, the NullPointerException is caught below and the result is an
            // empty set.
            String sqlCommand = StringUtils.join(new String[]{"SHOW SCHEMAS IN DATABASE ",
                    connectionProperties.getProperty(DATABASE_KEY).toUpperCase()});
            logger.debug("Query when getting Edge Node Schema names: {}", sqlCommand);

            // start as RUNNING so the polling loop below runs at least once
            QueryStatus queryStatus;
            // executeAsyncQuery submits the query without waiting for it to finish; completion is
            // detected only by the status polling below.
            ResultSet resultSet = statement.unwrap(SnowflakeStatement.class).executeAsyncQuery(sqlCommand);
            SnowflakeResultSet sfResultSet;
            // Every pass sleeps two seconds before re-reading the status, so even a fast query
            // costs at least 2000 ms. RESUMING_WAREHOUSE is treated like RUNNING, so a warehouse
            // that is waking up keeps the loop waiting.
            for (queryStatus = QueryStatus.RUNNING;
                 queryStatus == QueryStatus.RUNNING || queryStatus == QueryStatus.RESUMING_WAREHOUSE;
                 queryStatus = sfResultSet.getStatus()) {
                // unwrap to SnowflakeResultSet to get the query status
                sfResultSet = resultSet.unwrap(SnowflakeResultSet.class);
                sleep(2000);
            }
            logger.debug("Status for the '{}' query is: {}", sqlCommand, queryStatus);

            if (queryStatus == QueryStatus.SUCCESS) {
                while (resultSet.next()) {
                    String schemaName = resultSet.getString("name");
                    logger.trace("Found edge node schema {}", schemaName);
                    // Only NB_ names are kept, and with includeMetaSchemas false the NB_IBSNOW_
                    // ones are dropped too. For example, NB_G1_E1 is always kept, NB_IBSNOW_X is
                    // kept only when the flag is true, and PUBLIC is never kept.
                    if (schemaName.startsWith("NB_")) {
                        if (includeMetaSchemas) {
                            logger.trace("Adding schema {} to set", schemaName);
                            schemaNames.add(schemaName);
                        } else if (!schemaName.startsWith("NB_" + "IBSNOW" + "_")) {
                            // don't include the "IBSNOW" schema
                            logger.trace("Adding edge node schema {} to set", schemaName);
                            schemaNames.add(schemaName);
                        } else {
                            logger.trace("Excluding schema '{}' from set", schemaName);
                        }
                    }
                }
            } else if (queryStatus == QueryStatus.FAILED_WITH_ERROR) {
                // dealing with an error
                logger.warn("Failed to get schema names, the '{}' query failed - Error code: {}, Error message: {}",
                        sqlCommand, queryStatus.getErrorCode(), queryStatus.getErrorMessage());
            } else {
                // This branch covers any other status that ended the wait; the set stays empty.
                logger.warn("Failed to get schema names - unexpected QueryStatus: {} for the '{}' query", queryStatus,
                        sqlCommand);
            }
        } catch (Exception e) {
            logger.error("Failed to get schema names", e);
        }
        return schemaNames;
    }

    /**
     * @param connectionProperties the connection properties for the Snowflake connection
     * @param schema               a schema to get the views for
     * @return the set of view names for schema (if not found this method returns an empty Set)
     */
    public static Set<String> getUdtDefViewNames(final Properties connectionProperties, final String schema) {
        // Collects every name the DESCRIBE listing returns, with no filtering; an empty set can
        // mean none or a logged failure.
        Set<String> viewNames = new HashSet<>();
        try (Connection connection = getConnection(connectionProperties);
             Statement statement = connection.createStatement()) {
            // The schema is appended unquoted after the upper-cased database. For example,
            // database mydb and schema NB_G1_E1 give DESCRIBE SCHEMA MYDB.NB_G1_E1.
            String sqlCommand = StringUtils.join(new String[]{"DESCRIBE SCHEMA ",
                    connectionProperties.getProperty(DATABASE_KEY).toUpperCase(), ".", schema});
            logger.debug("Query when getting UDT definition View names: {}", sqlCommand);

            QueryStatus queryStatus;
            ResultSet resultSet = statement.unwrap(SnowflakeStatement.class).executeAsyncQuery(sqlCommand);
            SnowflakeResultSet sfResultSet;
            for (queryStatus = QueryStatus.RUNNING;
                 queryStatus == QueryStatus.RUNNING || queryStatus == QueryStatus.RESUMING_WAREHOUSE;
                 queryStatus = sfResultSet.getStatus()) {

                // unwrap to SnowflakeResultSet to get the query status
                sfResultSet = resultSet.unwrap(SnowflakeResultSet.class);
                sleep(2000);
            }
            logger.debug("Status for the '{}' query is: {}", sqlCommand, queryStatus);
            if (queryStatus == QueryStatus.SUCCESS) {
                // collect the view names from the resultSet
                while (resultSet.next()) {
                    String viewName = resultSet.getString("name");
                    viewNames.add(viewName);
                    logger.trace("Added view {} to set", viewName);
                }
            } else if (queryStatus == QueryStatus.FAILED_WITH_ERROR) {
                // dealing with an error
                logger.warn("Failed to get view names, the '{}' query failed - Error code: {}, Error message: {}",
                        sqlCommand, queryStatus.getErrorCode(),
                        queryStatus.getErrorMessage());
            } else {
                logger.warn("Failed to get view names - unexpected QueryStatus: {} for the '{}' query", queryStatus,
                        sqlCommand);
            }
        } catch (Exception e) {
            logger.error("Failed to get view names", e);
        }
        return viewNames;
    }

    /**
     * Gets the JSON UDT definitions to use for modifying and adding the Tag Definitions for a specific Edge Node.
     *
     * @param connectionProperties the connection properties for the Snowflake connection
     * @param edgeNodeDescriptor   the Edge Node to get the Tag Definitions for
     * @return map of json representations of the existing UDTs definitions (by name) for the Edge Node
     */
    public static Map<String, String> getUdtDefinitions(final Properties connectionProperties,
                                                        final EdgeNodeDescriptor edgeNodeDescriptor) {
        // Keys are template names and values are JSON definition text; the map stays empty on any
        // failure.
        Map<String, String> templates = new HashMap<>();
        String sqlCommand;
        try (Connection connection = getConnection(connectionProperties);
             Statement statement = connection.createStatement()) {
            String TEMPLATE_NAME_COLUMN;
            // Exactly "2" selects the registry join, with names read from TEMPLATE_NAME; any other
            // value reads the MACHINE column of NODE_MACHINE_REGISTRY_VW. A missing SCHEMA_VERSION
            // throws here and is caught below, giving an empty map.
            if (connectionProperties.getProperty(SCHEMA_VERSION).compareTo("2") == 0) {
                TEMPLATE_NAME_COLUMN = "TEMPLATE_NAME";
                // Snowflake stores unquoted aliases upper-case, which is why the rows are read
                // below as TEMPLATE_NAME and TEMPLATE_DEFINITION. Group and edge node ids go
                // through escapeLiteral before being placed in the quoted literals.
                sqlCommand = "SELECT instance_registry.TEMPLATE_PATH as instance_name, instance_registry" +
                        ".TEMPLATE_REFERENCE as template_name, definition_registry.TEMPLATE_DEFINITION as " +
                        "template_definition" +
                        " FROM " + connectionProperties.getProperty(DATABASE_KEY) + "."
                        + connectionProperties.getProperty(SCHEMA_KEY) + ".SPARKPLUG_TEMPLATE_INSTANCE_REGISTRY as instance_registry JOIN " +
                        connectionProperties.getProperty(DATABASE_KEY) + "." +
                        connectionProperties.getProperty(SCHEMA_KEY) + ".SPARKPLUG_TEMPLATE_DEFINITION_REGISTRY as " +
                        "definition_registry ON template_name=definition_registry.TEMPLATE_PATH" +
                        " WHERE GROUP_ID = '" + escapeLiteral(edgeNodeDescriptor.getGroupId())
                        + "' AND EDGE_NODE_ID = '"
                        + escapeLiteral(edgeNodeDescriptor.getEdgeNodeId()) + "'";
            } else {
                TEMPLATE_NAME_COLUMN = "MACHINE";
                // The view must expose MACHINE and TEMPLATE_DEFINITION columns, since both are
                // read by name below.
                sqlCommand = "SELECT * FROM " + connectionProperties.getProperty(DATABASE_KEY) + "." +
                        connectionProperties.getProperty(SCHEMA_KEY) + ".NODE" + "_MACHINE_REGISTRY_VW"
                        + " WHERE GROUP_ID = '" + escapeLiteral(edgeNodeDescriptor.getGroupId())
                        + "' AND EDGE_NODE_ID = '"
                        + escapeLiteral(edgeNodeDescriptor.getEdgeNodeId()) + "'";
            }

            logger.debug("SELECT query when getting UDT definitions: {}", sqlCommand);

            ResultSet resultSet = statement.unwrap(SnowflakeStatement.class).executeAsyncQuery(sqlCommand);
            SnowflakeResultSet sfResultSet;
            QueryStatus queryStatus;
            for (queryStatus = QueryStatus.RUNNING;
                 queryStatus == QueryStatus.RUNNING || queryStatus == QueryStatus.RESUMING_WAREHOUSE;
                 queryStatus = sfResultSet.getStatus()) {
                sfResultSet = resultSet.unwrap(SnowflakeResultSet.class);
                sleep(2000);
            }

            if (queryStatus == QueryStatus.SUCCESS) {
                // iterate through the resultSet
                while (resultSet.next()) {
                    String templateName = resultSet.getString(TEMPLATE_NAME_COLUMN);
                    String templateDefinition = resultSet.getString("TEMPLATE_DEFINITION");
                    logger.trace("Adding template '{}' to the resultSet: {}", templateName, templateDefinition);
                    // Several rows may share a template name, and the first one returned wins. For
                    // example, rows (Motor, A) then (Motor, B) leave Motor mapped to A.
                    if (!templates.containsKey(templateName)) {
                        templates.put(templateName, templateDefinition);
                    }
                }
            } else if (queryStatus == QueryStatus.FAILED_WITH_ERROR) {
                // dealing with an error
                logger.warn("Failed to get UDT definition names, the '{}' query failed - Error code: {}, Error message: {}",
                        sqlCommand, queryStatus.getErrorCode(), queryStatus.getErrorMessage());
            } else {
                logger.warn("Failed to get UDT definition names - unexpected QueryStatus: {} for the '{}' query",
                        queryStatus, sqlCommand);
            }
        } catch (Exception e) {
            logger.error("Failed to get existing UDT definition names", e);
        }
        return templates;
    }

    /**
     * Gets the schema name to use for the specific Edge Node.
     *
     * @param edgeNodeDescriptor the Edge Node to get the schema name for
     * @return the schema name (examples: NB_GROUP1_EDGE1 and NB_GROUP1_EDGE2)
     */
    public static String getSchemaName(final EdgeNodeDescriptor edgeNodeDescriptor) {
        // replace '-' and any spaces with '_'
        return StringUtils.join(new String[]{"NB_",
                edgeNodeDescriptor.getGroupId().replace('-', '_').replace(' ', '_').toUpperCase(), "_",
                edgeNodeDescriptor.getEdgeNodeId().replace('-', '_').replace(' ', '_').toUpperCase()});
    }

    /**
     * This returns the Snowflake Connection.  It should be closed with try block.
     *
     * @param properties the Snowflake connection properties
     * @return the Snowflake connection
     * @throws SQLException if the call to the Driver does not return a connection
     */
    public static Connection getConnection(final Properties properties) throws SQLException {
        // The whole JDBC URL comes from the connect_string entry, while the full Properties object
        // goes to the driver as its connection properties.
        String connectString = properties.getProperty(CONNECT_STRING_KEY);
        Connection connection = new SnowflakeDriver().connect(connectString, properties);
        // Under the JDBC Driver contract, connect returns null for a URL it does not recognise, so
        // that case becomes an SQLException here. The caller owns the returned connection and must
        // close it.
        if (connection == null) {
            throw new SQLException("The Snowflake JDBC driver does not accept the connect string: " + connectString);
        }
        return connection;
    }

    // escapes a value for use inside a single-quoted Snowflake string literal
    private static String escapeLiteral(String value) {
        // A null value is returned unchanged.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled because Snowflake reads them as escapes inside single-quoted
        // literals, and quotes are doubled to stay inside the literal. For example, a'b\c becomes
        // a''b\\c.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * This is the pause between status polls. On interruption it sets the thread's interrupt flag
     * again instead of throwing, so the polling loop carries on and the interrupt stays visible
     * further up.
     */
    private static void sleep(long tout) {
        try {
            Thread.sleep(tout);
        } catch (InterruptedException exc) {
            Thread.currentThread().interrupt();
        }
    }
}

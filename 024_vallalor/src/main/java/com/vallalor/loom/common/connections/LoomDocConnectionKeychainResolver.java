/*
 * Reconciles the connection attributes stored in a LoomDoc with a connection info map that holds
 * one attribute map per connection id, and changes both in place. Each public method walks the
 * doc's connections or nodes and reads attributes through getConnectionAttributes with the doc's
 * parameters. It then overlays or injects selected entries, such as the OAuth client, instance
 * URL, SqlProxy host and user, flow name, initial SQL, password or access token. The result is
 * written back by casting the DataConnection to SqlConnection. Several methods also change the
 * caller's connectionInfoMap, so the order in which they are called decides what later calls see.
 */
package com.vallalor.loom.common.connections;

import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.helper.ConfigSourceUtil;
import com.vallalor.loom.common.spring.util.ApplicationContextSpringleton;
import com.vallalor.loom.dataserver.DataServerAdapter;
import com.vallalor.loom.doc.fileformat.ConnectionEnabledOutputNode;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.PublishExtract;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionNode;
import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionSettings;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SalesforcePredictionSettings;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SuperPredictionNode;
import com.vallalor.loom.doc.fileformat.v2023_2_1.QueryDataConnection;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.loom.utils.NetworkPathHelper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to resolve connection information that should belong in the keychain (as password)
 * that may have been left as part of the {@link LoomDoc}.
 */
public class LoomDocConnectionKeychainResolver {

    private static final Logger logger =
            LoggerFactory.getLogger(LoomDocConnectionKeychainResolver.class);

    /**
     * Persists the 'oauth-client' and 'instanceurl' attributes from the connection info into the
     * loom doc connections.
     */
    public static void updateFlowConnectionOAuthAttributes(
            LoomDoc loomDoc, Map<String, Map<String, String>> connectionInfoMap) {
        // Connections with no entry in connectionInfoMap are left as they are. The doc is written
        // back only when an oauth-client value is present or the instanceurl is not blank.
        for (String connectionId : loomDoc.getConnections().keySet()) {
            DataConnection connection = loomDoc.getConnections().get(connectionId);
            Map<String, String> connectionAttrsFromLoomDoc =
                    connection.getConnectionAttributes(loomDoc.getParameters());
            if (connectionInfoMap.get(connectionId) != null) {
                String oauthClient = connectionInfoMap.get(connectionId).get("oauth-client");
                // Only a null value is skipped here, so an empty oauth-client string is still
                // copied.
                if (oauthClient != null) {
                    connectionAttrsFromLoomDoc.put("oauth-client", oauthClient);
                    ((SqlConnection) connection).setConnectionAttributes(connectionAttrsFromLoomDoc);
                }

                String instanceurl = connectionInfoMap.get(connectionId).get("instanceurl");
                // A blank instance URL, such as "" or "  ", never overwrites the doc's value.
                if (StringUtils.isNotBlank(instanceurl)) {
                    connectionAttrsFromLoomDoc.put("instanceurl", instanceurl);
                    ((SqlConnection) connection).setConnectionAttributes(connectionAttrsFromLoomDoc);
                }
            }
        }
    }

    /**
     * For each SqlProxy connection, points both the doc's attributes and the server attributes at
     * the DataServer URL and stamps the user id into both. Only the doc's map is written back; the
     * server map is changed inside connectionInfoMap. Throws IllegalArgumentException if userId is
     * null or empty, but only once a SqlProxy connection is found.
     */
    public static void fixSqlProxyConnectionAttributes(
            LoomDoc loomDoc,
            Map<String, Map<String, String>> connectionInfoMap,
            DataServerAdapter dataServerAdapter,
            String userId) {
        for (String connectionId : loomDoc.getConnections().keySet()) {
            DataConnection connection = loomDoc.getConnections().get(connectionId);
            Map<String, String> connectionAttrsFromLoomDoc =
                    connection.getConnectionAttributes(loomDoc.getParameters());
            // Whether a connection is SqlProxy is decided from the doc's attributes alone.
            if (!SqlProxyConnectionHelper.isSqlProxyConnection(connectionAttrsFromLoomDoc)) {
                continue;
            }

            Map<String, String> connectionAttrsFromServer = connectionInfoMap.get(connectionId);
            if (connectionAttrsFromServer == null) {
                logger.warn(
                        "SqlProxy connection {} was missing from connection info. Adding empty connection attributes.",
                        connectionId);
                // The new map is stored in the caller's connectionInfoMap, so later readers find
                // an entry for this id.
                connectionInfoMap.put(connectionId, new HashMap<>());
                connectionAttrsFromServer = connectionInfoMap.get(connectionId);
            }

            URL dataserverUrl = dataServerAdapter.getDataServerUrl();
            // Each helper call checks the class attribute of the map it is given, so a server map
            // whose class is not SqlProxy is left unchanged.
            SqlProxyConnectionHelper.updateHostForSqlProxyConnection(
                    connectionAttrsFromLoomDoc, dataserverUrl);
            SqlProxyConnectionHelper.updateHostForSqlProxyConnection(
                    connectionAttrsFromServer, dataserverUrl);

            SqlProxyConnectionHelper.attachUserForSqlProxyConnection(connectionAttrsFromServer, userId);
            SqlProxyConnectionHelper.attachUserForSqlProxyConnection(connectionAttrsFromLoomDoc, userId);
            ((SqlConnection) connection).setConnectionAttributes(connectionAttrsFromLoomDoc);
        }
    }

    /**
     * Copies the instance url from the connection info onto the connections used by Salesforce
     * prediction nodes.
     *
     * @param loomDoc {@link LoomDoc} for prediction models refinery
     * @param connectionInfoMap Information for connections loaded from minerva
     * @implNote This method modifies only salesforce prediction nodes and leaves other unchanged
     */
    public static void attachInstanceUrlToPredictionNodes(
            LoomDoc loomDoc, Map<String, Map<String, String>> connectionInfoMap) {
        for (Node node : loomDoc.getAllNodes().values()) {
            // Only SuperPredictionNode instances are considered; getPredictionNodeConnectionId
            // then casts the action node to PredictionNode.
            if (node instanceof SuperPredictionNode) {
                SuperPredictionNode superNode = (SuperPredictionNode) node;
                final String connectionId = getPredictionNodeConnectionId(superNode);
                if (connectionId != null) {
                    final Map<String, String> attributesFromServer = connectionInfoMap.get(connectionId);
                    DataConnection connection = loomDoc.getConnections().get(connectionId);
                    // Both the doc connection and its server attributes must exist. Once they do,
                    // the doc connection is written back even when the instance URL is blank and
                    // nothing was added.
                    if (connection != null && attributesFromServer != null) {
                        final Map<String, String> connectionAttrsFromLoomDoc =
                                connection.getConnectionAttributes(loomDoc.getParameters());
                        final String instanceUrl = attributesFromServer.get("instanceurl");
                        if (StringUtils.isNotBlank(instanceUrl)) {
                            connectionAttrsFromLoomDoc.put("instanceurl", instanceUrl);
                        }
                        ((SqlConnection) connection).setConnectionAttributes(connectionAttrsFromLoomDoc);
                    }
                }
            }
        }
    }

    /**
     * Returns a connection id only for Salesforce prediction settings and null otherwise, which
     * makes the caller skip the node.
     */
    private static String getPredictionNodeConnectionId(SuperPredictionNode superNode) {
        PredictionNode predictionNode = (PredictionNode) superNode.getActionNode();
        PredictionSettings settings = predictionNode.getPredictionSettings();
        if (settings instanceof SalesforcePredictionSettings) {
            return ((SalesforcePredictionSettings) settings).getConnectionId();
        }
        return null;
    }

    /**
     * Injects the flow name into the attributes of connections that carry Initial SQL
     * ('one-time-sql'), both in the loom doc and in the connection info.
     */
    public static void setInitialSqlPassthroughConnectionAttributes(
            LoomDoc loomDoc, Map<String, Map<String, String>> connectionInfoMap, String flowName) {
        logger.info("Injecting Initial SQL connection attributes");
        for (String connectionId : loomDoc.getConnections().keySet()) {
            logger.info("Data source connection id {}", connectionId);
            final DataConnection connectionFromLoomDoc = loomDoc.getConnections().get(connectionId);
            final Map<String, String> connectionAttributesFromLoomDoc =
                    connectionFromLoomDoc.getConnectionAttributes(loomDoc.getParameters());
            final Map<String, String> connectionAttributesFromConnectionInfoMap =
                    connectionInfoMap.get(connectionId);
            // Connections missing from the info map are skipped before the initial-SQL check, so
            // neither side gets a flow name.
            if (connectionAttributesFromConnectionInfoMap == null) {
                continue;
            }
            // This amounts to "key missing or value empty". A null value stored under one-time-sql
            // would fail at isEmpty.
            if (!connectionAttributesFromLoomDoc.containsKey("one-time-sql")
                    || (connectionAttributesFromLoomDoc.containsKey("one-time-sql")
                            && connectionAttributesFromLoomDoc.get("one-time-sql").isEmpty())) {
                logger.info("No Initial SQL so no attributes injected");
                continue;
            }
            // Both sides get the flow name. The info map entry is changed in place, while the doc
            // map is a value read from the connection and must be set back on it.
            injectInitialSqlConnectionAttributes(connectionAttributesFromLoomDoc, flowName, "Loom Doc");
            injectInitialSqlConnectionAttributes(
                    connectionAttributesFromConnectionInfoMap, flowName, "Connection Info Map");
            ((SqlConnection) connectionFromLoomDoc).setConnectionAttributes(connectionAttributesFromLoomDoc);
        }
    }

    /**
     * Stores flowName under ":flow-name" and replaces any earlier value; description is used only
     * in the log line.
     */
    private static void injectInitialSqlConnectionAttributes(
            Map<String, String> connectionAttributes, String flowName, String description) {
        logger.info("Injecting Initial SQL attributes for {}", description);
        logger.info("Setting FlowName==>{}", flowName);
        connectionAttributes.put(":flow-name", flowName);
    }

    /**
     * Ensures the connection info holds the same initial sql as the loom doc when both define
     * one.
     */
    public static void fixUpInitialSql(
            LoomDoc loomDoc, Map<String, Map<String, String>> connectionInfoMap) {
        logger.info("Fixing up mismatched Initial SQL connection attributes");
        for (String connectionId : loomDoc.getConnections().keySet()) {
            logger.info("Data source connection id {}", connectionId);
            final DataConnection connectionFromLoomDoc = loomDoc.getConnections().get(connectionId);
            final Map<String, String> connectionAttributesFromLoomDoc =
                    connectionFromLoomDoc.getConnectionAttributes(loomDoc.getParameters());
            final Map<String, String> connectionAttributesFromConnectionInfoMap =
                    connectionInfoMap.get(connectionId);

            // The checks run in order and at most one branch acts per connection. A fix-up happens
            // only when both maps exist and both contain one-time-sql.
            if (connectionAttributesFromLoomDoc == null) {
                logger.warn("LoomDoc connection attributes are null");
            } else if (connectionAttributesFromConnectionInfoMap == null) {
                logger.warn("ConnectionInfoMap connection attributes are null");
            } else if (!connectionAttributesFromLoomDoc.containsKey("one-time-sql")
                    || !connectionAttributesFromConnectionInfoMap.containsKey("one-time-sql")) {
                logger.info("No Initial SQL so nothing to fix up");
            } else {
                final String loomDocInitialSql = connectionAttributesFromLoomDoc.get("one-time-sql");
                final String connectionInfoMapInitialSql =
                        connectionAttributesFromConnectionInfoMap.get("one-time-sql");
                // The doc's value wins. For example, doc "SET a=1" and info "SET a=2" leave the
                // info map holding "SET a=1". The doc connection is only read here, never written.
                if (!connectionInfoMapInitialSql.equals(loomDocInitialSql)) {
                    logger.info("Updating ConnectionInfoMap initial sql from LoomDoc initial sql");
                    connectionAttributesFromConnectionInfoMap.put("one-time-sql", loomDocInitialSql);
                }
            }
        }
    }

    /*
    Updates LoomDoc's data connection with appropriate connection attributes, replaces the
    connection attribute information for given {@link connection} and then returns the underlying
    connection attribute information for use by the caller.

    We break this call down in the following parts.

    1. Compute the connection attributes for the doc object.
    2. Compute the connection attributes for the minerva object.
    3. Update the doc object with attribute names that are currently in the doc with the minerva
       values (attributes should match the names in the doc).
    4. Update the doc object with the connection attributes computed in step (3) above.
    5. return the minerva attributes as a hash map

    **/
    public static HashMap<String, String> reconcileDocConnectionWithKeychainAndReturnMinervaConnectionAttributes(
            SqlConnection connection,
            ParameterScope parameterScope,
            Map<String, Map<String, String>> connectionInfoMap) {
        /* Get and save existing connection attributes in the doc. This will serve as a starting point
         * when updating the doc with the correct connection attributes that are *currently* in the doc.
         */
        HashMap<String, String> originalDocAttributes =
                new HashMap<String, String>(connection.getConnectionAttributes(parameterScope));

        // Starts empty and is filled below with exactly the doc's original keys, so the doc never
        // gains attributes that exist only on the server side.
        HashMap<String, String> attributesToPersistToDocument =
                new HashMap<String, String>(originalDocAttributes.size());

        // A second copy, separate from originalDocAttributes, so that the putAll below cannot
        // change the doc's key set. The info map must contain this connection's id, because
        // putAll(null) throws NullPointerException.
        HashMap<String, String> minervaConnectionAttributes =
                new HashMap<String, String>(connection.getConnectionAttributes(parameterScope));

        // Override the doc attributes with the values from the connection info for this connection.
        minervaConnectionAttributes.putAll(connectionInfoMap.get(connection.getId()));

        // Example, before path translation: doc {server:a, dbname:d} and info {server:b,
        // password:p} merge to {server:b, dbname:d, password:p}. The doc then keeps {server:b,
        // dbname:d}.
        HashMap<String, String> mergedConnectionAttributes =
                NetworkPathHelper.translateLinuxNetworkPaths(minervaConnectionAttributes);

        // Write back the merged values only for the attribute names already present in the document.
        originalDocAttributes.keySet().forEach(
              k -> attributesToPersistToDocument.put(k, mergedConnectionAttributes.get(k))
        );

        // Update the document connectionAttributes with those attributes currently in the doc
        connection.setConnectionAttributes(attributesToPersistToDocument);
        // The returned map can hold keys that were never written to the doc, such as password in
        // the example above.
        return mergedConnectionAttributes;
    }

    /**
     * Two passes per node. Connection-enabled output nodes get a hyper-s3 password or a fresh
     * Salesforce access token added to their doc connection. Publish-extract nodes, when reduced
     * publishing is on, get a new SqlConnection built from the info map.
     */
    public static void addAdditionalConnectionDetails(
            LoomDoc loomDoc,
            ConnectionService connectionService,
            FlowEditSession session,
            Map<String, Map<String, String>> connectionInfoMap) {
        for (Node node : loomDoc.getAllNodes().values()) {
            if (node instanceof ConnectionEnabledOutputNode) {
                String connectionId = ((ConnectionEnabledOutputNode) node).getConnectionId();
                DataConnection connection = loomDoc.getConnections().get(connectionId);
                // The output node's id is not a plain connection here, so it is resolved through
                // the query data connection to its base connection. Both lookups must succeed, or
                // the dereferences below throw NullPointerException.
                if (Objects.isNull(connection)) {
                    QueryDataConnection queryDataConnection =
                            loomDoc.getDataConnections().get(connectionId);
                    connection = loomDoc.getConnections().get(queryDataConnection.getBaseConnectionId());
                    connectionId = connection.getId();
                }

                Map<String, String> connectionAttrsFromLoomDoc =
                        connection.getConnectionAttributes(loomDoc.getParameters());
                // The info map is looked up with the resolved base id. Write-back happens for
                // every class, including those handled by the default case.
                if (Objects.nonNull(connectionInfoMap.get(connectionId))) {
                    // A missing class becomes "" so the switch falls to the default case;
                    // switching on a null string would throw.
                    String connectionClass =
                            Objects.nonNull(connectionInfoMap.get(connectionId).get("class"))
                                    ? connectionInfoMap.get(connectionId).get("class")
                                    : "";
                    switch (connectionClass) {
                        case "hyper-s3":
                            String password = connectionInfoMap.get(connectionId).get("password");
                            connectionAttrsFromLoomDoc.put("password", password);
                            break;
                        case "salesforce":
                        case "salesforce-genie":
                            // The provider is the class value itself, so either "salesforce" or
                            // "salesforce-genie".
                            String provider = connectionInfoMap.get(connectionId).get("class");
                            String oauthclient = connectionInfoMap.get(connectionId).get("oauth-client");
                            String username = connectionInfoMap.get(connectionId).get("username");
                            // instanceurl and role default to "", while oauth-client and username
                            // are passed on as found, possibly null.
                            String instanceurl =
                                    connectionInfoMap.get(connectionId).getOrDefault("instanceurl", "");
                            String role = connectionInfoMap.get(connectionId).getOrDefault("role", "");
                            String accessToken =
                                    connectionService.getLatestAccessToken(
                                            session, provider, oauthclient, username, instanceurl, role);
                            connectionAttrsFromLoomDoc.put("ACCESSTOKEN", accessToken);
                            break;
                        default:
                    }
                    ((SqlConnection) connection).setConnectionAttributes(connectionAttrsFromLoomDoc);
                }
            }
            // The flag check is evaluated before the instanceof test, so the feature flag is
            // looked up for every node while the orchestrator check holds.
            if (isReducedPublishingEnabled(session) && node instanceof PublishExtract) {
                String connectionId = ((PublishExtract) node).getId();
                // The extract's own node id becomes the connection id. A fresh connection replaces
                // any existing doc connection with that id.
                SqlConnection connection = new SqlConnection();
                Map<String, String> extractConnectionAttributes = new HashMap<>();
                logger.info("MinervaAsAService: Processing connection with ID: {}", connectionId);

                // Without an info entry, the connection is still added, with empty attributes.
                if (Objects.nonNull(connectionInfoMap.get(connectionId))) {
                    Map<String, String> connectionInfo = connectionInfoMap.get(connectionId);
                    extractConnectionAttributes.putAll(connectionInfo);
                    logger.info(
                            "MinervaAsAService: Found connectionInfoMap {} for connectionId: {}",
                            connectionInfo.keySet(),
                            connectionId);
                }
                connection.setId(connectionId).setConnectionAttributes(extractConnectionAttributes);
                loomDoc.getConnections().put(connectionId, connection);
                logger.info(
                        "MinervaAsAService: Connection with ID: {} successfully processed and added to loomDoc",
                        connectionId);
            }
        }
    }

    /**
     * True only on the flow orchestrator, when a feature-flag bean exists and the flag is on for
     * the session's site; it defaults to false. The conditions short-circuit from left to right.
     */
    private static boolean isReducedPublishingEnabled(FlowEditSession flowEditSession) {
        return ConfigSourceUtil.isFlowOrchestrator()
                && ApplicationContextSpringleton.getBean(IFeatureFlagService.class) != null
                && ApplicationContextSpringleton.getBean(IFeatureFlagService.class)
                        .isEnabledForSite(
                                "PublishReducedDatasourceEnabled", flowEditSession.getSiteLuid(), false);
    }
}

/*
 * Creates sqlproxy connections that reach a published extract through a server address and a user
 * id, and checks connection attributes for a missing database. The builder takes channel, host and
 * port from a local gateway when one is given, otherwise from the publish node URI, and derives a
 * default port from the channel. The checker acts only on sqlproxy attribute maps and throws when
 * their dbname is absent.
 */
package com.vallalor.loom.connection;

import com.vallalor.loom.exceptions.ConnectionErrorException;
import com.vallalor.loom.exceptions.DataSourceDoesNotExistException;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.net.URL;
import java.util.Map;

public class PublishedExtractConnection {
    public static final String PUBLISHED_TABLE_NAME = "[sqlproxy]";
    public static final String PUBLISH_EXTRACT_CONN_CLASS = "sqlproxy";
    public static final String PUBLISH_EXTRACT_DIRECTORY = "/dataserver";
    public static final String PUBLISH_EXTRACT_QUERY_CATEGORY = "Data";
    public static final String PUBLISH_EXTRACT_NAME_LITERAL = "publishedExtract";
    public static final String NO_DB_FOR_PUBLISHED_EXTRACT = "Published extract connection does not contain a dbName attribute";

    public static Connection getConnectionForPublishedExtract(URI publishNodeServerUri,
                                                              String userId,
                                                              String dbName,
                                                              URL localGateWay) {
        // Without a server URI or a user id no connection is built and null is returned, so
        // callers must handle null. The dbName and the gateway are both optional.
        if (publishNodeServerUri == null || userId == null) {
            return null;
        }

        // A configured local gateway takes precedence over the publish node's address
        String channel = localGateWay != null ? localGateWay.getProtocol() : publishNodeServerUri.getScheme();
        int port = localGateWay != null ? localGateWay.getPort() : publishNodeServerUri.getPort();
        // URL.getPort and URI.getPort return -1 when no port is present. The default then follows
        // the channel: https gives 443, and http or any other scheme gives 80.
        if (port < 0 /*no port was configured*/) {
            port = channel.equals("https") ? 443 : 80;
        }
        // Host comes from the same source as channel and port, so the three values never mix
        // gateway and URI parts.
        String host = localGateWay != null ? localGateWay.getHost() : publishNodeServerUri.getHost();

        // The single userId fills both server-userid and server-viewerid.
        ConnectionBuilder builder = Connection.builder()
                .setName(PUBLISH_EXTRACT_NAME_LITERAL)
                .setCaption(PUBLISH_EXTRACT_NAME_LITERAL)
                .setConnectionAttribute("class", PUBLISH_EXTRACT_CONN_CLASS)
                .setConnectionAttribute("directory", PUBLISH_EXTRACT_DIRECTORY)
                .setConnectionAttribute("query-category", PUBLISH_EXTRACT_QUERY_CATEGORY)
                .setConnectionAttribute("channel", channel)
                .setConnectionAttribute("port", String.valueOf(port))
                .setConnectionAttribute("server", host)
                .setConnectionAttribute("server-userid", userId)
                .setConnectionAttribute("server-viewerid", userId);
        // dbname is left out entirely when null, which is exactly the case errorIfNoDatabase
        // rejects for sqlproxy attribute maps.
        if (dbName != null) {
            builder.setConnectionAttribute("dbname", dbName);
        }

        return builder.build();
    }

    /**
     * A null map, a map with no class entry, or one whose class is anything other than sqlproxy
     * passes without error.
     */
    public static void errorIfNoDatabase(Map<String, String> connectionAttrs)
            throws ConnectionErrorException {
        if (connectionAttrs != null && connectionAttrs.getOrDefault("class", "").equals(PUBLISH_EXTRACT_CONN_CLASS)) {
            // Only the presence of the dbname key is checked, so a key mapped to an empty value
            // still passes. The thrown exception carries the attribute map and the [sqlproxy]
            // table name.
            if (!connectionAttrs.containsKey("dbname")) {
                throw new DataSourceDoesNotExistException(
                        new ServerStatusInfo(
                                new TableauErrorCode(-1926085658),
                                TableauErrorSource.Content,
                                TableauStatusCode.INVALID_ARGUMENT),
                        PUBLISHED_TABLE_NAME,
                        "",
                        NO_DB_FOR_PUBLISHED_EXTRACT,
                        connectionAttrs
                );
            }
        }
    }
}

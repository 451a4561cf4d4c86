/*
 * Reads and rewrites the SqlProxy entries of a connection attribute map in place. Every mutating
 * method first calls isSqlProxyConnection, so maps of any other class pass through unchanged. That
 * check throws NullPointerException on a null map.
 */
package com.vallalor.loom.common.connections;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.loom.lang.api.physicalmodel.SqlProxyConnectionAttrs;
import com.vallalor.loom.lang.operations.LoadSqlProxyCompiler;

import java.net.URL;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to handle DataConnection attributes for SqlProxying.
 */
public final class SqlProxyConnectionHelper {

  private SqlProxyConnectionHelper() {}

  private static final Logger logger = LoggerFactory.getLogger(SqlProxyConnectionHelper.class);

  /** Returns whether the given connection attributes represent a SqlProxy connection. */
  public static boolean isSqlProxyConnection(Map<String, String> connectionAttributesMap) {
    Preconditions.checkNotNull(
        connectionAttributesMap, "Connection Attributes should never be null here.");
    // Comparing from the constant side makes a missing class attribute yield false instead of
    // throwing.
    return LoadSqlProxyCompiler.SQLPROXY_DB_CLASS.equals(
        connectionAttributesMap.get("class"));
  }

  /**
   * Sets server, port and channel to point to the given DataServer URL.
   */
  public static void updateHostForSqlProxyConnection(
      Map<String, String> connectionAttrs, URL dataserverUrl) {
    if (!isSqlProxyConnection(connectionAttrs)) {
      return;
    }

    // For a URL with host h, port 8443 and protocol https, the entries become h, "8443" and
    // "https".
    connectionAttrs.put(SqlProxyConnectionAttrs.SERVER, dataserverUrl.getHost());
    // java.net.URL reports -1 when no explicit port is given, so "-1" would be stored.
    connectionAttrs.put(SqlProxyConnectionAttrs.PORT, String.valueOf(dataserverUrl.getPort()));
    connectionAttrs.put(SqlProxyConnectionAttrs.CHANNEL, dataserverUrl.getProtocol());
    logger.debug(
        "Finished updating DataConnection for SQLPROXY with URL '{}'.", dataserverUrl);
  }

  /**
   * Clears out server, port, channel, server-user-id, and server-viewer-id.
   */
  public static void removeInternalInfoForSqlProxyConnection(Map<String, String> connectionAttrs) {
    if (!isSqlProxyConnection(connectionAttrs)) {
      return;
    }
    // Captured before removal only so the log line can show it; "" if no server was set.
    String originalUrl = connectionAttrs.getOrDefault(SqlProxyConnectionAttrs.SERVER, "");

    connectionAttrs.remove(SqlProxyConnectionAttrs.SERVER);
    connectionAttrs.remove(SqlProxyConnectionAttrs.PORT);
    connectionAttrs.remove(SqlProxyConnectionAttrs.CHANNEL);
    connectionAttrs.remove(SqlProxyConnectionAttrs.SERVER_USER_ID);
    connectionAttrs.remove(SqlProxyConnectionAttrs.SERVER_VIEWER_ID);
    logger.debug(
        "Finished removing host and user info from DataConnection for SQLPROXY with URL '{}'.",
        originalUrl);
  }

  /**
   * Sets the server user id and server viewer id to the given user id.
   */
  public static void attachUserForSqlProxyConnection(Map<String, String> connAttrs, String userId) {
    if (!isSqlProxyConnection(connAttrs)) {
      return;
    }

    String msg = "User Id must be set for Tableau Server Published Datasource Input Connection.";
    // The user id is checked only after the class check, so maps that are not SqlProxy accept a
    // null or empty user id.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(userId), msg);
    connAttrs.put(SqlProxyConnectionAttrs.SERVER_USER_ID, userId);
    connAttrs.put(SqlProxyConnectionAttrs.SERVER_VIEWER_ID, userId);
    logger.debug(
        "Finished updating DataConnection for SQLPROXY with userId of [{}].",
        userId);
  }
}

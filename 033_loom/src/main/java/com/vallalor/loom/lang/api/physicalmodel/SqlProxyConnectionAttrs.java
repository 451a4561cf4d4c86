package com.vallalor.loom.lang.api.physicalmodel;

/**
 * Attributes which can be set on a connection to enable it to access SQL Proxy.
 */
public class SqlProxyConnectionAttrs {
    /**
     * These are keys for the connection's attribute map.
     */
    public static String SERVER = "server";
    public static String PORT = "port";
    public static String CHANNEL = "channel";
    public static String SERVER_USER_ID = "server-userid";
    public static String SERVER_VIEWER_ID = "server-viewerid";
}

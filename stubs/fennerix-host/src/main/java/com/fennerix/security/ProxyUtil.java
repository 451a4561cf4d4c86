/*
 * Stand-in for the discovery engine's ProxyUtil: the system proxy, read here from the JVM's
 * https.proxyHost/https.proxyPort (and https.proxyUser/https.proxyPassword) properties.
 */
package com.fennerix.security;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class ProxyUtil {

    private ProxyUtil() {
    }

    /** Null when no proxy is configured. */
    public static Proxy getProxy() {
        String host = System.getProperty("https.proxyHost");
        if (host == null || host.isEmpty()) {
            return null;
        }
        InetSocketAddress address = InetSocketAddress.createUnresolved(host, Integer.getInteger("https.proxyPort", 443));
        String user = System.getProperty("https.proxyUser");
        return new AuthProxy(address, true, user != null, user, System.getProperty("https.proxyPassword"));
    }
}

/*
 * Holds one endpoint as a final hostname and port; only classes in this package can construct one.
 */
package com.vallalor.minerva.discovery;

public class DiscoveryResult
{
    public final String hostname;
    public final int port;

    DiscoveryResult(String hostname, int port)
    {
        this.hostname = hostname;
        this.port = port;
    }
}

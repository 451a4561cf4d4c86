/* Stand-in for the node's fork-only PropertyConfiguration: reads settings from system properties. */
package org.apache.cassandra.config;

public final class PropertyConfiguration
{
    public static final PropertyConfiguration PRIVATE = new PropertyConfiguration();

    public int getInteger(String name, int defaultValue)
    {
        return Integer.getInteger(name, defaultValue);
    }
}

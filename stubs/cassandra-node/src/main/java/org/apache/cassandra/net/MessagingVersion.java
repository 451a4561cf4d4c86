/* Stand-in for the node's fork-only messaging versions. */
package org.apache.cassandra.net;

public enum MessagingVersion
{
    OSS_40(false), DSE_60(true), DSE_68(true);

    private final boolean dse;

    MessagingVersion(boolean dse)
    {
        this.dse = dse;
    }

    public boolean isDSE()
    {
        return dse;
    }
}

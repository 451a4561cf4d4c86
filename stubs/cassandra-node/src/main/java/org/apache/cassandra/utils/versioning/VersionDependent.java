/* Stand-in for the node's fork-only VersionDependent: an object built for one version. */
package org.apache.cassandra.utils.versioning;

public abstract class VersionDependent<V extends Enum<V>>
{
    protected final V version;

    protected VersionDependent(V version)
    {
        this.version = version;
    }
}

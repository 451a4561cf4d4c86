/* Stand-in for the node's cluster version barrier: what gossip knows of each endpoint's version. */
package com.datastax.bdp.db.upgrade;

import com.datastax.bdp.db.util.ProductVersion;

public final class ClusterVersionBarrier
{
    private ClusterVersionBarrier() {}

    public static final class EndpointInfo
    {
        public final ProductVersion.Version dseVersion;

        public EndpointInfo(ProductVersion.Version dseVersion)
        {
            this.dseVersion = dseVersion;
        }
    }
}

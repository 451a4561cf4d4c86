/* Stand-in for the node's ConsistencyLevel (quorumFor(Keyspace) and THREE_MEANS_ALL_BUT_ONE are fork-only). */
package org.apache.cassandra.db;

public enum ConsistencyLevel
{
    ANY, ONE, TWO, THREE, QUORUM, ALL, LOCAL_QUORUM, EACH_QUORUM, SERIAL, LOCAL_SERIAL, LOCAL_ONE;

    public static final boolean THREE_MEANS_ALL_BUT_ONE = Boolean.getBoolean("cassandra.three_means_all_but_one");

    public static int quorumFor(Keyspace keyspace)
    {
        return keyspace.getReplicationFactor() / 2 + 1;
    }
}

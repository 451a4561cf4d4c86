/* Stand-in for the node's SchemaKeyspace: the digest of one keyspace's schema. */
package org.apache.cassandra.schema;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SchemaKeyspace
{
    private SchemaKeyspace() {}

    public static UUID calculateSchemaDigest(String keyspace)
    {
        KeyspaceMetadata ks = SchemaManager.instance.getKeyspaceMetadata(keyspace);
        return UUID.nameUUIDFromBytes(String.valueOf(ks).getBytes(StandardCharsets.UTF_8));
    }
}

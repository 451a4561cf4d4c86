/* Stand-in for the node's MigrationManager: applies a schema transformation; there are no other nodes to announce it to. */
package org.apache.cassandra.schema;

import java.util.function.UnaryOperator;

import io.reactivex.Single;

public final class MigrationManager
{
    private MigrationManager() {}

    public static Single<SchemaManager.TransformationResult> applyAndAnnounce(UnaryOperator<Keyspaces> transformation, boolean locally)
    {
        return Single.fromCallable(() -> SchemaManager.instance.apply(transformation));
    }
}

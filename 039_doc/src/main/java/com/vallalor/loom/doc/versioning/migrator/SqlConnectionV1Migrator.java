package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.SqlConnection;

/**
 * Basic {@link ConnectionMigrator} implementation for {@link SqlConnection}.
 * <p>
 * There are no specific versioning implementation.
 * </p>
 * @see {@link com.vallalor.loom.doc.fileformat.v1.SqlConnection}
 */
public class SqlConnectionV1Migrator extends ConnectionMigrator {
    public SqlConnectionV1Migrator() {
        super();
    }

    @Override
    public void check(ConnectionContent connectionContent) {
        // This check is an assert only, so mismatched content passes when assertions are disabled.
        assert connectionContent.getContent() instanceof SqlConnection;
    }

    /**
     * Empty implementation for 'Upgrade' method for {@link SqlConnectionV1Migrator}.
     * @return always {@code null}
     */
    @Override
    public ConnectionContent upgrade(ConnectionContent connectionContent) {
        // The type check runs before anything is returned, so wrong content fails here when
        // assertions are enabled.
        check(connectionContent);

        return null;
    }

    /**
     * Empty implementation for 'Downgrade' method for {@link SqlConnectionV1Migrator}.
     * @return always {@code null}
     */
    @Override
    public ConnectionContent downgrade(ConnectionContent connectionContent) {
        // This runs the same assert as upgrade before returning null.
        check(connectionContent);

        return null;
    }

    /**
     * Empty implementation for 'canDowngrade' method for {@link SqlConnectionV1Migrator}.
     * @return always {@code false}
     */
    @Override
    public boolean canDowngrade(ConnectionContent connectionContent) {
        // The check still runs even though the answer is fixed at false.
        check(connectionContent);

        return false;
    }
}

/*
 * Asserts that a node holds a CreateUniqueKey from the future format package; the check is skipped
 * unless assertions are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.future.CreateUniqueKey;

public class CreateUniqueKeyFutureMigrator extends NodeMigrator {

    @Override
    public void check(final NodeContent content) {
        assert content.getContent() instanceof CreateUniqueKey;
    }
}

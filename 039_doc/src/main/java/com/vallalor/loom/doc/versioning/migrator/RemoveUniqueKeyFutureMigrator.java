package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.future.RemoveUniqueKey;

/**
 * Class for migrating across document versions of {@link RemoveUniqueKey} nodes.
 */
public class RemoveUniqueKeyFutureMigrator extends NodeMigrator {

    @Override
    public void check(NodeContent content) {
        // RemoveUniqueKey is the future-format class; the check is enforced only when assertions
        // are enabled.
        assert content.getContent() instanceof RemoveUniqueKey;
    }

}

/*
 * Only asserts, when assertions are enabled, that the content is a v1 LoadSql; migration is
 * inherited from NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.LoadSql;

public class LoadSqlV1Migrator extends NodeMigrator {
    public LoadSqlV1Migrator() {
    }

    @Override
    public void check(NodeContent nodeContent) {
        assert nodeContent.getContent() instanceof LoadSql;
    }
}

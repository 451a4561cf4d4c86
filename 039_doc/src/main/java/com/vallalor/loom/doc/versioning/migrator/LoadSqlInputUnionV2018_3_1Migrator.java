/*
 * Only checks that the content is a v2018_3_1 LoadSqlInputUnion, using an assert that runs only
 * when assertions are enabled; migration behaviour comes from NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_3_1.LoadSqlInputUnion;

public class LoadSqlInputUnionV2018_3_1Migrator extends NodeMigrator {
    public LoadSqlInputUnionV2018_3_1Migrator() {
    }

    @Override
    public void check(NodeContent nodeContent) {
        assert nodeContent.getContent() instanceof LoadSqlInputUnion;
    }
}

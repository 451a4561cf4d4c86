/*
 * Only asserts, when assertions are enabled, that the content is a v2019_3_1 LoadSqlProxy; upgrade
 * and downgrade are inherited from NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_3_1.LoadSqlProxy;

public class LoadSqlProxyV2019_3_1Migrator extends NodeMigrator {
    public LoadSqlProxyV2019_3_1Migrator() {
    }

    @Override
    public void check(NodeContent nodeContent) {
        assert nodeContent.getContent() instanceof LoadSqlProxy;
    }
}

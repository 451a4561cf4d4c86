package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperJoin;

/**
 * Basic {@link NodeMigrator} implementation for {@link SuperJoin}.
 * <p>
 * There are no customized implementation except assertion for node content
 * </p>
 * @see com.vallalor.loom.doc.fileformat.v2018_2_3.SuperJoin
 */
public class SuperJoinV2018_2_3Migrator extends NodeMigrator {
    public SuperJoinV2018_2_3Migrator() {
        super();
    }

    @Override
    public void check(NodeContent nodeContent) {
        // This is only an assert, so it is skipped when assertions are disabled.
        assert nodeContent.getContent() instanceof SuperJoin;
    }
}

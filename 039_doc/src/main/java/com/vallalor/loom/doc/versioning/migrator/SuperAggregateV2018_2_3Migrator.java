package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperAggregate;

/**
 * Basic {@link NodeMigrator} implementation for {@link SuperAggregate}.
 * <p>
 * There are no customized implementation except assertion for node content
 * </p>
 * @see com.vallalor.loom.doc.fileformat.v2018_2_3.SuperAggregate
 */
public class SuperAggregateV2018_2_3Migrator extends NodeMigrator {
    public SuperAggregateV2018_2_3Migrator() {
        super();
    }

    @Override
    public void check(NodeContent nodeContent) {
        // This is only an assert, so it has no effect unless assertions are enabled.
        assert nodeContent.getContent() instanceof SuperAggregate;
    }
}

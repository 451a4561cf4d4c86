package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.SimpleUnion;

/**
 * Basic {@link NodeMigrator} implementation for {@link SimpleUnion}.
 * <p>
 * There are no customized implementation except assertion for node content
 * </p>
 * @see {@link com.vallalor.loom.doc.fileformat.v1.SimpleUnion}
 */
public class SimpleUnionV1Migrator extends NodeMigrator {
    public SimpleUnionV1Migrator() {
        super();
    }
    
    @Override
    public void check(NodeContent nodeContent) {
        // This is only an assert, so it runs only when assertions are enabled.
        assert nodeContent.getContent() instanceof SimpleUnion;
    }
}

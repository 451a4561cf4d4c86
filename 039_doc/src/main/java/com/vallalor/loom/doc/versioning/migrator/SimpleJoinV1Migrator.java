package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.SimpleJoin;

/**
 * Basic {@link NodeMigrator} implementation for {@link SimpleJoin}.
 * <p>
 * There are no customized implementation except assertion for node content
 * </p>
 * @see {@link com.vallalor.loom.doc.fileformat.v1.SimpleJoin}
 */
public class SimpleJoinV1Migrator extends NodeMigrator {
    /**
     * Stateless; managers build one instance in a static initializer and share it.
     */
    public SimpleJoinV1Migrator() {
        super();
    }
    
    @Override
    public void check(NodeContent nodeContent) {
        // This is only a Java assert, so with assertions disabled any content passes unchecked.
        assert nodeContent.getContent() instanceof SimpleJoin;
    }
}

package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.SortOperation;

/**
 * Basic {@link NodeMigrator} implementation for {@link SortOperation}.
 * <p>
 * There are no customized implementation except assertion for node content
 * </p>
 * @see {@link com.vallalor.loom.doc.fileformat.v1.SortOperation}
 */
public class SortOperationV1Migrator extends NodeMigrator {
    public SortOperationV1Migrator() {
        super();
    }
    
    @Override
    public void check(NodeContent nodeContent) {
        // This is only an assert, so with assertions disabled any content is accepted.
        assert nodeContent.getContent() instanceof SortOperation;
    }
}

/*
 * Confirms that the node content is a v1 PublishExtract. Because this is a Java assert, the test
 * runs only when assertions are enabled, for example with -ea.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.PublishExtract;

public class PublishExtractV1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        assert content.getContent() instanceof PublishExtract;
    }
}

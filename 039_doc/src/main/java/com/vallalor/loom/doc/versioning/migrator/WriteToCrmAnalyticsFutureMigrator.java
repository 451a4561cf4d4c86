package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2022_3_1.WriteToCrmAnalytics;

/**
 * Future migrations for WriteToCrmAnalytics 2022.3 nodes.
 */
public class WriteToCrmAnalyticsFutureMigrator extends NodeMigrator {
    /**
     * This only asserts that the content is the 2022.3 WriteToCrmAnalytics class. The assert is
     * skipped unless the JVM runs with assertions enabled.
     */
    @Override
    public void check(NodeContent content) {
        // There are not new features in this schema or later. Any migrations for later versions
        // would need to be defined in an enclosing `NodeMigrator`.
        assert content.getContent() instanceof WriteToCrmAnalytics;
    }
}

/*
 * Guards node-property content before migration. It throws IllegalArgumentException unless the
 * content is a 2019.1.3 PrimaryKey, and this test runs whether or not JVM assertions are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2019_1_3.PrimaryKey;

public class PrimaryKeyV2019_1_3Migrator extends NodePropertyMigrator {
    @Override
    public void check(NodePropertyContent content) {
        Preconditions.checkArgument(content.getContent() instanceof PrimaryKey);
    }
}

/*
 * Guards node content before migration. It throws IllegalArgumentException unless the content is a
 * 2019.3.1 PublishDataRole, and it does so even when assertions are disabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2019_3_1.PublishDataRole;

public class PublishDataRoleV2019_3_1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        Preconditions.checkArgument(content.getContent() instanceof PublishDataRole);
    }
}

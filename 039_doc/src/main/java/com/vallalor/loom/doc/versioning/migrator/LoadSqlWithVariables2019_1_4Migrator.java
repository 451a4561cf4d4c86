/*
 * Checks that the content is a v2019_1_4 LoadSqlWithVariables using Guava Preconditions. That
 * check runs regardless of assertion settings and throws IllegalArgumentException carrying the
 * given message; migration is inherited.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2019_1_4.LoadSqlWithVariables;

public class LoadSqlWithVariables2019_1_4Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent nodeContent) {
        Preconditions.checkArgument(
                nodeContent.getContent() instanceof LoadSqlWithVariables,
                "Node content must be a LoadSqlWithVariables type");
    }
}

package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2018_3_3.SuperPivot;

/**
 * Basic {@link NodeMigrator} implementation for {@link SuperPivot}.
 * <p>
 * There are no customized implementation except assertion for node content
 * </p>
 * @see com.vallalor.loom.doc.fileformat.v2018_3_3.SuperPivot
 */
public class SuperPivot2018_3_3Migrator extends NodeMigrator  {
    @Override
    public void check(NodeContent nodeContent) {
        // checkArgument runs regardless of JVM flags and throws IllegalArgumentException on
        // mismatch.
        Preconditions.checkArgument(nodeContent.getContent() instanceof SuperPivot);
    }
}

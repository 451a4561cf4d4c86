/*
 * Migrator for the 2020.2.2 find-and-replace-values node; its check asserts that the content is a
 * FindAndReplaceValues, and it does so only when Java assertions are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_2_2.FindAndReplaceValues;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindAndReplaceValuesV2020_2_2Migrator extends NodeMigrator {
    private static final Logger logger = LoggerFactory.getLogger(FindAndReplaceValuesV2020_2_2Migrator.class);

    @Override
    public void check(NodeContent description) {
        assert description.getContent() instanceof FindAndReplaceValues;
    }
}

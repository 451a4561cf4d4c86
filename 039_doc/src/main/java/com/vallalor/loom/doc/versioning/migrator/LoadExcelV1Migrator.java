/*
 * Upgrades a v1 LoadExcel node by passing it to the v2022_4_1 LoadExcel conversion constructor and
 * wrapping the result in fresh NodeContent.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.LoadExcel;

public class LoadExcelV1Migrator extends NodeMigrator {
    public LoadExcelV1Migrator() {
    }

    @Override
    public void check(NodeContent nodeContent) {
        // This is an assert, so the check only runs with assertions enabled; otherwise a wrong
        // type fails at the cast in upgrade.
        assert nodeContent.getContent() instanceof LoadExcel;
    }

    @Override
    public NodeContent upgrade(NodeContent nodeContent) {
        check(nodeContent);
        LoadExcel loadExcel = (LoadExcel)nodeContent.getContent();
        com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel loadExcel20224 = new com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel(loadExcel);
        return new NodeContent(loadExcel20224);
    }
}

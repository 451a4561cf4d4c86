/*
 * Migrates the v2022_4_1 LoadExcel form, which has no upgrade, back to v1. The downgrade builds
 * the v1 node from the newer one, removes the source-row-number transform through
 * GenerateSourceRowNumberUtils, and copies graph and identity fields across. canDowngrade asks the
 * same utility whether that transform can be found in the actions and fields.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.docutils.GenerateSourceRowNumberUtils;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;

public class LoadExcelV2022_4_1Migrator extends NodeMigrator {
    public LoadExcelV2022_4_1Migrator() {
    }

    @Override
    public void check(NodeContent nodeContent) {
        assert nodeContent.getContent() instanceof com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;
    }

    @Override
    public NodeContent upgrade(NodeContent nodeContent) {
        check(nodeContent);
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent nodeContent) {
        check(nodeContent);
        LoadExcel oldNode = (LoadExcel) nodeContent.getContent();
        com.vallalor.loom.doc.fileformat.v1.LoadExcel loadExcel = new com.vallalor.loom.doc.fileformat.v1.LoadExcel(oldNode);

        // This works on the converted v1 node's own actions and fields, so it must follow the
        // conversion constructor.
        loadExcel.setActions(GenerateSourceRowNumberUtils.removeSourceRowNumberTransformNode(loadExcel.getActions(),
                loadExcel.getFields()));

        // These are set explicitly from the source so the downgraded node keeps its links, name,
        // description, id and serialize flag.
        loadExcel.setNextNodes(oldNode.getNextNodes());
        loadExcel.setName(oldNode.getName());
        loadExcel.setDescription(oldNode.getDescription());
        loadExcel.setId(oldNode.getId());
        loadExcel.setSerialize(oldNode.isSerialize());

        return new NodeContent(loadExcel);
    }

    @Override
    public boolean canDowngrade(NodeContent nodeContent) {
        check(nodeContent);
        LoadExcel content = (LoadExcel) nodeContent.getContent();
        return GenerateSourceRowNumberUtils.isRemoveSourceRowNumberTransformNodeExist(
                content.getActions(), content.getFields());
    }
}

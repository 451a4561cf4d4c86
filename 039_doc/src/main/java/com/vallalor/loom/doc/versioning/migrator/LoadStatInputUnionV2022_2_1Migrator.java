/*
 * Migrates the v2022_2_1 LoadStatInputUnion form: upgrade returns null. downgrade and canDowngrade
 * check the type with Guava and then delegate to the node's own downgrade and isDowngradable
 * methods, so the rules for when a downgrade is possible live in that class.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnion;

public class LoadStatInputUnionV2022_2_1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent nodeContent) {
        Preconditions.checkArgument(
                nodeContent.getContent() instanceof LoadStatInputUnion);
    }

    @Override
    public NodeContent upgrade(NodeContent nodeContent) {
        check(nodeContent);
        // upgrade is not implemented
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent nodeContent) {
        check(nodeContent);
        LoadStatInputUnion oldNode = (LoadStatInputUnion) nodeContent.getContent();
        // The node builds its older form itself, and the result is wrapped in new NodeContent.
        return new NodeContent(oldNode.downgrade());
    }

    @Override
    public boolean canDowngrade(NodeContent nodeContent) {
        check(nodeContent);
        LoadStatInputUnion oldNode = (LoadStatInputUnion) nodeContent.getContent();
        return oldNode.isDowngradable();
    }
}

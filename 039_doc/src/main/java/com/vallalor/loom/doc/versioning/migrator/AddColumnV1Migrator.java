package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.AddColumn;

/**
 * Only one AddColumn format is registered, so there is nothing to upgrade to or downgrade from.
 */
public class AddColumnV1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        // Enforced only when the JVM runs with assertions enabled; otherwise any content passes.
        assert content.getContent() instanceof AddColumn;
    }

    @Override
    public NodeContent upgrade(NodeContent content) {
        // check the node
        check(content);

        // there is no upgrade
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent content) {
        // check the node
        check(content);

        // there is no downgrade
        return null;
    }

    @Override
    public boolean canDowngrade(NodeContent content) {
        // check the node
        check(content);

        // downgrade isn't provided
        return false;
    }
}

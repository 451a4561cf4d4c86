/*
 * Base class for node property migrators that mirrors NodeMigrator. Each operation runs the
 * subclass's check, then returns null for upgrade and downgrade and false for canDowngrade,
 * meaning no conversion.
 */
package com.vallalor.loom.doc.versioning.migrator;

/**
 * Base Migrator class for {@link NodePropertyContent}
 *
 */
public abstract class NodePropertyMigrator extends Migrator<NodePropertyContent> {

    @Override
    public NodePropertyContent upgrade(NodePropertyContent content) {
        check(content);
        return null;
    }

    @Override
    public NodePropertyContent downgrade(NodePropertyContent content) {
        check(content);
        return null;
    }

    @Override
    public boolean canDowngrade(NodePropertyContent content) {
        check(content);
        return false;
    }

}

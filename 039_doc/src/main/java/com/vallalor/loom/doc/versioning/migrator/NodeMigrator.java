/*
 * Base class for node migrators, where subclasses supply check. By default, upgrade, downgrade and
 * canDowngrade each run check and then report that no conversion is possible by returning null,
 * null or false. Subclasses that can convert override these methods.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.Node;

/**
 * Base Migrator class for {@link NodeContent}
 *
 */
public abstract class NodeMigrator extends Migrator<NodeContent> {

    /**
     * Helper method to copy {@link Node} level data
     */
    protected void copyNodeInformation(Node nodeToCopyFrom, Node nodeToCopyTo) {
        // Carries over id, name, base type, description, next nodes and the serialize flag; any
        // field a subclass adds must be copied separately.
        nodeToCopyTo.setId(nodeToCopyFrom.getId());
        nodeToCopyTo.setName(nodeToCopyFrom.getName());
        nodeToCopyTo.setBaseType(nodeToCopyFrom.getBaseType());
        nodeToCopyTo.setDescription(nodeToCopyFrom.getDescription());
        nodeToCopyTo.setNextNodes(nodeToCopyFrom.getNextNodes());
        nodeToCopyTo.setSerialize(nodeToCopyFrom.isSerialize());
    }

    @Override
    public NodeContent upgrade(NodeContent content) {
        check(content);
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent content) {
        check(content);
        return null;
    }

    @Override
    public boolean canDowngrade(NodeContent content) {
        check(content);
        return false;
    }
}

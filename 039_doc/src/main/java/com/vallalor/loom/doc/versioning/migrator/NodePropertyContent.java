/*
 * Wraps a NodeProperty so that property migrators and their managers can pass it around as generic
 * Content.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.NodeProperty;

/**
 * Wrapper to hold {@link NodeProperty} data
 *
 */
public class NodePropertyContent extends Content<NodeProperty> {

    public NodePropertyContent(NodeProperty content) {
        super(content);
    }

    /**
     * Copy constructor
     */
    public NodePropertyContent(NodePropertyContent toCopy) {
        super(toCopy);
    }
}

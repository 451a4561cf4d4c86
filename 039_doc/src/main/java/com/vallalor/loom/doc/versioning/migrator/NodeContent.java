package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.Node;

/**
 * Wrapper to hold {@link Node} data
 *
 */
public class NodeContent extends Content<Node> {

    /**
     * Holds any Node subtype; each migrator checks the concrete type itself.
     */
    public NodeContent(Node content) {
        super(content);
    }

    /**
     * Copy constructor
     */
    public NodeContent(NodeContent toCopy) {
        super(toCopy);
    }
}

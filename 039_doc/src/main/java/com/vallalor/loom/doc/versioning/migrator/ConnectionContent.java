/*
 * Wraps a DataConnection as content that can be migrated; the copy constructor leaves the copying
 * to the parent Content class.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.DataConnection;

public class ConnectionContent extends Content<DataConnection> {

    public ConnectionContent(final DataConnection node) {
        super(node);
    }
    public ConnectionContent(final ConnectionContent contentToCopy) {
        super(contentToCopy);
    }
}

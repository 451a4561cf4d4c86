package com.vallalor.loom.doc.fileformat;

/**
 *  Interface for output nodes that reference to a connection
 */
public interface ConnectionEnabledOutputNode {

    String getConnectionId();

    /**
     * Only an id string is stored; no connection object is passed in.
     */
    void setConnectionId(String connectionId);
}

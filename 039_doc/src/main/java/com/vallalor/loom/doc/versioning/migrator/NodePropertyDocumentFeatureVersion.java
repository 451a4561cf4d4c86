package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureVersion;

/**
 * Document Feature Version wrapper used to hold version of a specific {@link NodeProperty} version
 *
 */
public class NodePropertyDocumentFeatureVersion extends DocumentFeatureVersion<ClassVersion> {
    public NodePropertyDocumentFeatureVersion(ClassVersion version) {
        super(version);
    }

    public NodePropertyDocumentFeatureVersion(NodePropertyDocumentFeatureVersion toCopy) {
        super(toCopy);
    }

    @Override
    public String toString() {
        // Prints the wrapped ClassVersion, so wrappers of the same class print the same text.
        return getVersion().toString();
    }
}

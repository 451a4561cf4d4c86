package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureVersion;

/**
 * Document Feature Version wrapper used to hold version of a specific {@link Node} version
 *
 */
public class NodeDocumentFeatureVersion extends DocumentFeatureVersion<ClassVersion> {

    public NodeDocumentFeatureVersion(ClassVersion version) {
        super(version);
    }

    public NodeDocumentFeatureVersion(NodeDocumentFeatureVersion toCopy) {
        super(toCopy);
    }

    @Override
    public String toString() {
        // Prints the wrapped ClassVersion, so wrappers of the same class print the same text.
        return getVersion().toString();
    }

}

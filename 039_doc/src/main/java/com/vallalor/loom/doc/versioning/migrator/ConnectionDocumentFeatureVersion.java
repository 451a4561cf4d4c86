/*
 * Version key for connection features, holding a ClassVersion. Its text form is that version's
 * text, which is the model class's fully qualified name.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureVersion;

public class ConnectionDocumentFeatureVersion extends DocumentFeatureVersion<ClassVersion> {

    public ConnectionDocumentFeatureVersion(final ClassVersion version) {
        super(version);
    }
    public ConnectionDocumentFeatureVersion(final ConnectionDocumentFeatureVersion copy) {
        super(copy);
    }

    @Override
    public String toString() {
        return getVersion().toString();
    }
}

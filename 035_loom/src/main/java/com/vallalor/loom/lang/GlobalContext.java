/*
 * Bundles the two providers that compilation reads for a whole flow: connection metadata, and an
 * extensibility lookup that takes a string and yields a string map. Both are fixed at construction
 * and only read back through the getters.
 */
package com.vallalor.loom.lang;

import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.base.Provider;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.frontend.ExtensibilityProvider;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Collections;
import java.util.Map;

public class GlobalContext {

    private final ConnectionMetadataProvider connectionMetadataProvider;

    private final Provider<String, Map<String, String>> extensibilityProvider;

    public GlobalContext(ConnectionMetadataProvider connectionMetadataProvider, Provider<String, Map<String, String>> extensibilityProvider) {
        this.connectionMetadataProvider = connectionMetadataProvider;
        this.extensibilityProvider = extensibilityProvider;
    }

    /**
     * Metadata is optional; this context has no connection metadata provider and an empty extensibility provider.
     */
    public GlobalContext() {
        this.connectionMetadataProvider = null;
        this.extensibilityProvider = new ExtensibilityProvider(Collections.emptyMap());
    }

    /**
     * Both providers are built from the same document, so the context reflects that document's
     * connections and extensibility settings; callers must handle the declared document exception.
     */
    public GlobalContext(LoomDoc loomDoc) throws InvalidMaestroDocumentException {
        connectionMetadataProvider = new SimpleConnectionMetadataProvider(loomDoc);
        this.extensibilityProvider = new ExtensibilityProvider(loomDoc.getExtensibility());
    }


    /**
     * Returns null when the context was built with the no-argument constructor, so callers must
     * check before use.
     */
    public ConnectionMetadataProvider getConnectionMetadataProvider() {
        return connectionMetadataProvider;
    }

    public Provider<String, Map<String, String>> getExtensibilityProvider() {
        return extensibilityProvider;
    }

}

/*
 * Server context with no server behind it: every method returns null, so callers get null for both
 * URLs and for the document version.
 */
package com.vallalor.loom.floweditor.security;

import com.vallalor.loom.security.ServerContext;

public class AnonymousServerContext implements ServerContext {

    @Override
    public String getExternalUrl() {
        return null;
    }

    @Override
    public String getInternalUrl() {
        return null;
    }

    @Override
    public String getVizportalDocumentVersion() {
        return null;
    }
}

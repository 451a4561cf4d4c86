package com.vallalor.loom.security;

import java.net.URISyntaxException;

/**
 * The server the flow editor runs beside: its URL as users reach it, its URL inside the
 * deployment, and the flow document version it accepts.
 */
public interface ServerContext {
    String getExternalUrl();

    String getInternalUrl();

    String getVizportalDocumentVersion() throws URISyntaxException;
}

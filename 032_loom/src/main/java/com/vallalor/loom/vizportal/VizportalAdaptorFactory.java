package com.vallalor.loom.vizportal;

import com.vallalor.loom.vizportal.exceptions.VizportalApiException;

/**
 * Makes the adaptor that talks to the server for the current session.
 */
public interface VizportalAdaptorFactory {

    VizportalAdaptor create() throws VizportalApiException;
}

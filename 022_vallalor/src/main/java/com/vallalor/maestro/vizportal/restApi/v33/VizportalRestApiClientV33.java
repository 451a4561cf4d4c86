/*
 * Runs every shared REST call against version 3.3, the only thing this subclass changes.
 */
package com.vallalor.maestro.vizportal.restApi.v33;

import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiClient;

/**
 * Server REST API client, version 3.3.
 */
public class VizportalRestApiClientV33 extends VizportalRestApiClient {

    @Override
    protected String getApiVersion() {
        return "3.3";
    }
}

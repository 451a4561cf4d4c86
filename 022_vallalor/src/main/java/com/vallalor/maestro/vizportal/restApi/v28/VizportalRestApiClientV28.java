/*
 * Runs every shared REST call against version 2.8, the only thing this subclass changes.
 */
package com.vallalor.maestro.vizportal.restApi.v28;

import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiClient;

/**
 * Server REST API client, version 2.8.
 */
public class VizportalRestApiClientV28 extends VizportalRestApiClient {

    @Override
    protected String getApiVersion() {
        return "2.8";
    }
}

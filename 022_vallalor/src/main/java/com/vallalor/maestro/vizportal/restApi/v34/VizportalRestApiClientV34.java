/*
 * Pins the shared REST API client to version 3.4. It supplies the version string to the parent
 * through getApiVersion and otherwise relies on the inherited request methods.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiClient;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;

import jakarta.ws.rs.core.UriBuilder;

import java.io.File;

/**
 * Server REST API client, version 3.4.
 */
public class VizportalRestApiClientV34 extends VizportalRestApiClient {

    /**
     * Used both by getApiVersion and by the static URI builder, so instance calls and built URIs
     * agree on the version.
     */
    public static final String API_VERSION = "3.4";

    public VizportalRestApiClientV34() {
        super();
    }

    public VizportalRestApiClientV34(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler) {
        super(vizportalRestApiHttpRequestHandler);
    }

    @Override
    protected String getApiVersion() {
        return API_VERSION;
    }

    /**
     * Static, so a base URI for a host can be built without a client instance.
     */
    public static UriBuilder getApiUriBuilder(String serverHost) {
        return getApiUriBuilder(serverHost, API_VERSION);
    }

    /**
     * Passes every argument unchanged to the inherited publishDatasourceFile; the boxed Boolean
     * flags let callers pass null on as is.
     */
    public DataSourceType publishDatasource(VizportalAuthInfo authInfo, String projectId, String datasourceName, File file,
            String fileType, String description, Boolean overwrite, Boolean useBridge) {
        return publishDatasourceFile(authInfo, projectId, datasourceName, file, fileType, description, overwrite, useBridge);
    }
}

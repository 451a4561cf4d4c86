/*
 * Reports version 2.3 for every shared call and adds publishDatasource, which delegates to the
 * shared multipart publish and converts its 3.4 result into the 2.3 value type.
 */
package com.vallalor.maestro.vizportal.restApi.v23;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiClient;

import java.io.File;

/**
 * Server REST API client, version 2.3.
 */
public class VizportalRestApiClientV23 extends VizportalRestApiClient {

    @Override
    protected String getApiVersion() {
        return "2.3";
    }

    /**
     * Publishes a datasource file; null when the server's answer cannot be read.
     */
    public DataSourceType publishDatasource(VizportalAuthInfo authInfo, String projectId, String datasourceName, File file,
            String fileType, String description, Boolean overwrite, boolean useBridge) {
        // A useBridge of false becomes null rather than FALSE, so the payload leaves the
        // useRemoteQueryAgent attribute out.
        com.vallalor.maestro.vizportal.restApi.v34.DataSourceType published =
                publishDatasourceFile(authInfo, projectId, datasourceName, file, fileType, description, overwrite, useBridge ? Boolean.TRUE : null);
        // A null result means the answer could not be used.
        return published == null ? null : new DataSourceType(published.getId(), published.getName(), published.getContentUrl());
    }
}

/*
 * Base for adaptors that talk to the server. It keeps one client each for the web client, REST
 * 2.3, 2.8, 3.3 and 3.4, OAuth and client XML APIs, fixed at construction, plus the session's auth
 * info, which can be replaced. The auth info is read and written through accessors synchronized on
 * the adaptor. publishDataSource passes the V23 client and the current auth info to
 * DatasourcePublishUtil.publish, which checks the paths, packages the files as a tdsx and uploads
 * it.
 */
package com.vallalor.maestro.vizportal;

import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.clientXmlApi.util.ClientXmlApiClient;
import com.vallalor.maestro.vizportal.oAuthApi.util.OAuthApiClient;
import com.vallalor.maestro.vizportal.restApi.v23.VizportalRestApiClientV23;
import com.vallalor.maestro.vizportal.restApi.v28.VizportalRestApiClientV28;
import com.vallalor.maestro.vizportal.restApi.v33.VizportalRestApiClientV33;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;

import java.io.FileNotFoundException;

/**
 * Holds the clients of the server's APIs (web client, REST 2.3 to 3.4, OAuth, client XML) and
 * the auth info of the session they act for.
 */
public class VizportalAdaptorBase {

    /** Retries DatasourcePublishUtil is given for a publish. */
    protected static final int PUBLISH_DATASOURCE_RETRY_TIMES = 3;

    /**
     * Final, so every call on this adaptor uses the same client instances; the second constructor
     * lets callers supply their own.
     */
    protected final VizportalWebClientApiClient vizportalWebClientApiClient;
    protected final VizportalRestApiClientV23 vizportalRestApiClientV23;
    protected final VizportalRestApiClientV28 vizportalRestApiClientV28;
    protected final VizportalRestApiClientV33 vizportalRestApiClientV33;
    protected final VizportalRestApiClientV34 vizportalRestApiClientV34;
    protected final OAuthApiClient oauthApiClient;
    protected final ClientXmlApiClient vizportalClientXmlApiClient;

    /**
     * Neither final nor volatile; read it through getServerAuthInfo so the lock and any subclass
     * override of that method apply.
     */
    protected VizportalAuthInfo serverAuthInfo;

    /**
     * Creates a new client of each kind with its no-argument constructor.
     */
    public VizportalAdaptorBase() {
        this(new VizportalWebClientApiClient(), new VizportalRestApiClientV23(), new VizportalRestApiClientV28(),
                new VizportalRestApiClientV33(), new VizportalRestApiClientV34(), new OAuthApiClient(), new ClientXmlApiClient());
    }

    public VizportalAdaptorBase(VizportalWebClientApiClient vizportalWebClientApiClient,
                                VizportalRestApiClientV23 vizportalRestApiClientV23,
                                VizportalRestApiClientV28 vizportalRestApiClientV28,
                                VizportalRestApiClientV33 vizportalRestApiClientV33,
                                VizportalRestApiClientV34 vizportalRestApiClientV34,
                                OAuthApiClient oauthApiClient,
                                ClientXmlApiClient vizportalClientXmlApiClient) {
        this.vizportalWebClientApiClient = vizportalWebClientApiClient;
        this.vizportalRestApiClientV23 = vizportalRestApiClientV23;
        this.vizportalRestApiClientV28 = vizportalRestApiClientV28;
        this.vizportalRestApiClientV33 = vizportalRestApiClientV33;
        this.vizportalRestApiClientV34 = vizportalRestApiClientV34;
        this.oauthApiClient = oauthApiClient;
        this.vizportalClientXmlApiClient = vizportalClientXmlApiClient;
    }

    /**
     * The auth info of the session; subclasses may validate it first.
     */
    public synchronized VizportalAuthInfo getServerAuthInfo() throws VizportalAuthenticationException {
        // Null until setServerAuthInfo is called, since no constructor sets it; publishDataSource
        // passes the value on without checking it.
        return serverAuthInfo;
    }

    /**
     * Takes the same monitor as getServerAuthInfo, so the next read sees the new value.
     */
    public synchronized void setServerAuthInfo(VizportalAuthInfo serverAuthInfo) {
        this.serverAuthInfo = serverAuthInfo;
    }

    /**
     * Packages the .tds with its data file as a .tdsx and publishes it to the named project.
     *
     * @return the id of the published datasource
     */
    public String publishDataSource(String projectName, String datasourceName, String tdsFilePath, String extractFilePath,
                                    String description)
            throws FileNotFoundException, VizportalAuthenticationException, VizportalPublishDatasourceException,
            VizportalQueryException {
        // The auth info is read once, before publish starts, so a later setServerAuthInfo does not
        // change an upload in progress. This publish overload leaves skipFileOperations false, so
        // the tds is rewritten in place and packaged with the extract.
        return DatasourcePublishUtil.publish(projectName, datasourceName, tdsFilePath, extractFilePath, description,
                PUBLISH_DATASOURCE_RETRY_TIMES, getServerAuthInfo(), vizportalRestApiClientV23);
    }
}

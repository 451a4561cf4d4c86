package com.vallalor.loom.vizportal;

import com.vallalor.loom.vizportal.auth.VizportalAuthInfoManager;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.loom.vizportal.restApi.shared.Constants;
import com.vallalor.loom.vizportal.restApi.v310.VizportalRestApiClientV310;
import com.vallalor.loom.vizportal.webClientApi.util.DestinationProject;
import com.vallalor.maestro.vizportal.VizportalAdaptorBase;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.v34.ProjectType;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The server as the flow editor sees it: the signed-in session (auth info kept by a
 * VizportalAuthInfoManager), its projects, datasource publishing and raw API calls. Whether the
 * app talks to a server at all is the static enabled flag.
 */
public class VizportalAdaptor extends VizportalAdaptorBase {

    private static volatile boolean enabled;

    protected final VizportalRestApiClientV310 vizportalRestApiClientV310;
    private final VizportalAuthInfoManager authInfoManager;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public VizportalAdaptor() {
        this(false);
    }

    /**
     * @param useLazyAuthManager validate the access token once per stored auth info, rather than on
     *                           every use
     */
    public VizportalAdaptor(boolean useLazyAuthManager) {
        super();
        this.vizportalRestApiClientV310 = new VizportalRestApiClientV310();
        this.authInfoManager = VizportalAuthInfoManager.createInstance(vizportalWebClientApiClient, useLazyAuthManager);
    }

    /**
     * The stored auth info, validated against the server by the auth info manager.
     */
    @Override
    public VizportalAuthInfo getServerAuthInfo() throws VizportalAuthenticationException {
        return authInfoManager.getValidatedVizportalAuthInfo();
    }

    /** Whether a session has signed in (its auth info is stored), valid or not. */
    public boolean hasServerAuthInfo() {
        return authInfoManager.hasVizportalAuthInfo();
    }

    /** The server host as users reach it, from the stored auth info; null when not signed in. */
    public String getExternalServerHost() {
        VizportalAuthInfo authInfo = authInfoManager.getVizportalAuthInfo();
        return authInfo == null ? null : authInfo.getExternalServerHost();
    }

    @Override
    public synchronized void setServerAuthInfo(VizportalAuthInfo serverAuthInfo) {
        super.setServerAuthInfo(serverAuthInfo);
        authInfoManager.setVizportalAuthInfo(serverAuthInfo);
    }

    /**
     * Takes the credentials of a sign-in: builds the auth info from them and the session info
     * (asked from the server when the params carry none), adds an access and refresh token when the
     * token manager is on, and stores it unless told not to.
     *
     * @return the auth info built
     */
    public VizportalAuthInfo processCredentials(ProcessCredentialsParams params) {
        SessionInfoResult sessionInfo = params.getSessionInfoResult();
        if (sessionInfo == null) {
            sessionInfo = vizportalWebClientApiClient.getSessionInfoResult(params.getServerInternalHost(),
                    params.getWorkgroupSessionId(), params.getXsrfToken());
        }
        VizportalAuthInfo.Builder builder = new VizportalAuthInfo.Builder()
                .setInternalServerHost(params.getServerInternalHost())
                .setExternalServerHost(params.getServerExternalHost())
                .setWorkgroupSessionId(params.getWorkgroupSessionId())
                .setXsrfToken(params.getXsrfToken())
                .setRefreshToken(params.getRefreshToken())
                .setVizportalDocumentVersion(params.getVizportalDocumentVersion());
        if (sessionInfo != null && sessionInfo.getSite() != null) {
            builder.setSiteName(sessionInfo.getSite().getName())
                    .setSiteLuid(sessionInfo.getSite().getLuid())
                    .setSiteUrlName(sessionInfo.getSite().getUrlName())
                    .setRole(sessionInfo.getSite().getRole());
        }
        if (sessionInfo != null && sessionInfo.getUser() != null) {
            builder.setUserName(sessionInfo.getUser().getUserName())
                    .setUserId(sessionInfo.getUser().getId());
        }
        VizportalAuthInfo authInfo = builder.build();
        if (params.isTokenManagerEnabled()) {
            authInfo = AccessAndRefreshTokenManager.getInstance().augmentAuthInfoWithAccessAndRefreshTokens(authInfo);
        }
        if (params.isShouldUpdateVizportalAuthInfo()) {
            setServerAuthInfo(authInfo);
        }
        return authInfo;
    }

    /**
     * The session info of the signed-in session.
     */
    public SessionInfoResult getSessionInfo() throws VizportalAuthenticationException {
        VizportalAuthInfo authInfo = getServerAuthInfo();
        return vizportalWebClientApiClient.getSessionInfoResult(authInfo.getInternalServerHost(),
                authInfo.getWorkgroupSessionId(), authInfo.getXsrfToken());
    }

    /**
     * Publishes a datasource for the signed-in session, through the 3.4 REST client unless the
     * params name another client.
     */
    public DatasourceMetadata publishDataSource(DatasourcePublishParameters params) throws VizportalAuthenticationException,
            FileNotFoundException, VizportalPublishDatasourceException, VizportalQueryException {
        if (params.authInfo == null) {
            params = params.withAuthInfo(getServerAuthInfo());
        }
        if (params.vizportalRestApiClient == null) {
            params = params.withVizportalRestApiClient(vizportalRestApiClientV34);
        }
        return DatasourcePublishUtil.publish(params);
    }

    /**
     * GET of a server URL (absolute, or relative to the server) with the session's credentials. The
     * caller reads and closes the response.
     */
    public Response getRequest(String url) throws VizportalAuthenticationException {
        return request(url).get();
    }

    /**
     * POST of a JSON body to a server URL with the session's credentials.
     */
    public Response postRequest(String url, String body) throws VizportalAuthenticationException {
        return request(url).post(Entity.entity(body, MediaType.APPLICATION_JSON_TYPE));
    }

    private Invocation.Builder request(String url) throws VizportalAuthenticationException {
        VizportalAuthInfo authInfo = getServerAuthInfo();
        String absoluteUrl = url.startsWith("http:") || url.startsWith("https:")
                ? url
                : authInfo.getInternalServerHost().replaceAll("/+$", "") + (url.startsWith("/") ? url : "/" + url);
        Client client = ClientBuilder.newClient();
        return client.target(absoluteUrl).request(MediaType.APPLICATION_JSON_TYPE)
                .header(Constants.TABLEAU_AUTH_HEADER, authInfo.getWorkgroupSessionId())
                .header(VizportalWebClientApiClient.XSRF_HEADER, authInfo.getXsrfToken())
                .cookie(VizportalWebClientApiClient.WORKGROUP_SESSION_COOKIE, authInfo.getWorkgroupSessionId())
                .cookie(VizportalWebClientApiClient.XSRF_COOKIE, authInfo.getXsrfToken());
    }

    /**
     * The projects a flow or datasource can be published to: here every project of the site,
     * through the 2.8 REST client.
     */
    protected List<DestinationProject> getDestinationProjects(VizportalAuthInfo authInfo) throws VizportalQueryException {
        List<ProjectType> projects = vizportalRestApiClientV28.queryProjects(authInfo);
        return projects.stream()
                .map(p -> new DestinationProject(p.getId(), p.getName(), p.getParentProjectId(), 0,
                        p.getParentProjectId() == null, true, DestinationProject.DestinationProjectStatus.valid))
                .collect(Collectors.toList());
    }
}

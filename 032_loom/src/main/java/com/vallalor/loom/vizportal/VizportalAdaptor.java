package com.vallalor.loom.vizportal;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.common.ConfigSource;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.vallalor.loom.vizportal.auth.VizportalAuthInfoManager;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.loom.vizportal.exceptions.VizportalApiPublishFlowException;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.exceptions.VizportalNotFoundException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.loom.vizportal.restApi.shared.Constants;
import com.vallalor.loom.vizportal.restApi.v310.FlowRunListType;
import com.vallalor.loom.vizportal.restApi.v310.FlowRunType;
import com.vallalor.loom.vizportal.restApi.v310.FlowType;
import com.vallalor.loom.vizportal.restApi.v310.VizportalRestApiClientV310;
import com.vallalor.loom.vizportal.restApi.shared.VizportalClientUtils;
import com.vallalor.loom.vizportal.webClientApi.util.DestinationProject;
import com.vallalor.loom.vizportal.webClientApi.util.FlowInfo;
import com.vallalor.maestro.vizportal.VizportalAdaptorBase;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.v34.DataSourceType;
import com.vallalor.maestro.vizportal.restApi.v34.ProjectType;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;
import com.vallalor.maestro.vizportal.webClientApi.util.PublishFlowWebInfo;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;
import com.vallalor.minerva.utils.Keychain;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.StringUtils;

/**
 * The server as the flow editor sees it: the signed-in session (auth info kept by a
 * VizportalAuthInfoManager), its projects, datasource publishing and raw API calls. Whether the
 * app talks to a server at all is the static enabled flag.
 */
public class VizportalAdaptor extends VizportalAdaptorBase {

    /** The setting naming the domains of hosted servers, see {@link #isServerOnPrem(String)}. */
    public static final String HOSTED_SERVER_DOMAINS = "maestro.hosted_server_domains";
    private static final Set<String> VIEW_ONLY_SITE_ROLES = Set.of("Viewer", "ReadOnly", "Unlicensed", "Guest");
    private static final String TABLEAU_SERVER_BUNDLE = "loomTableauServerResourceBundle";
    private static final ServerStatusInfo PUBLISH_FLOW_FAILED =
            new ServerStatusInfo(new TableauErrorCode(1784016384), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);

    private static volatile boolean enabled;
    private static final Client HTTP_CLIENT = ClientBuilder.newClient();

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
     * The session info of the signed-in session; null when no session is signed in or its sign-in
     * is no longer valid.
     */
    public SessionInfoResult getSessionInfo() {
        if (!hasServerAuthInfo()) {
            return null;
        }
        VizportalAuthInfo authInfo;
        try {
            authInfo = getServerAuthInfo();
        } catch (VizportalAuthenticationException e) {
            return null;
        }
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
        return HTTP_CLIENT.target(absoluteUrl).request(MediaType.APPLICATION_JSON_TYPE)
                .header(Constants.TABLEAU_AUTH_HEADER, authInfo.getWorkgroupSessionId())
                .header(VizportalWebClientApiClient.XSRF_HEADER, authInfo.getXsrfToken())
                .cookie(VizportalWebClientApiClient.WORKGROUP_SESSION_COOKIE, authInfo.getWorkgroupSessionId())
                .cookie(VizportalWebClientApiClient.XSRF_COOKIE, authInfo.getXsrfToken());
    }

    /**
     * The flows of the signed-in session's site that match every filter (field name to value); none
     * when the server knows no such site.
     */
    public List<FlowInfo> findFlows(Map<String, String> filters) throws VizportalAuthenticationException {
        List<com.vallalor.loom.vizportal.restApi.v310.FlowType> flows;
        try {
            flows = vizportalRestApiClientV310.queryFlows(getServerAuthInfo(), filters);
        } catch (VizportalNotFoundException e) {
            // the site has no flows to search
            return List.of();
        }
        return flows.stream()
                .map(flow -> new FlowInfo(flow.getId(), flow.getName(), flow.getFileType(), flow.getDescription(),
                        flow.getProject() == null ? null : flow.getProject().getId(),
                        flow.getProject() == null ? null : flow.getProject().getName(),
                        flow.getProject() == null ? null : flow.getProject().getParentProjectId(),
                        flow.getWebpageUrl(), toDate(flow.getCreatedAt()), toDate(flow.getUpdatedAt()), null,
                        VizportalClientUtils.getTags(flow.getTags())))
                .collect(Collectors.toList());
    }

    private static Date toDate(XMLGregorianCalendar calendar) {
        return calendar == null ? null : calendar.toGregorianCalendar().getTime();
    }

    /**
     * One run of a flow of the signed-in session's site.
     */
    public FlowRunType getFlowRun(String flowRunId) throws VizportalAuthenticationException, VizportalNotFoundException {
        return vizportalRestApiClientV310.getFlowRun(getServerAuthInfo(), flowRunId);
    }

    /**
     * The unfinished flow runs a user started.
     */
    public FlowRunListType getInProgressFlowRunsForUser(String userLuid) throws VizportalAuthenticationException,
            VizportalNotFoundException {
        return vizportalRestApiClientV310.getInProgressFlowRunsForUser(getServerAuthInfo(), userLuid);
    }

    public void cancelFlowRun(String flowRunId) throws VizportalAuthenticationException, VizportalNotFoundException {
        vizportalRestApiClientV310.cancelFlowRun(getServerAuthInfo(), flowRunId);
    }

    /**
     * The projects of the signed-in session's site by luid.
     */
    public Map<String, ProjectInfo> getProjects() throws VizportalAuthenticationException, VizportalQueryException {
        Map<String, ProjectInfo> projects = new LinkedHashMap<>();
        for (ProjectType project : vizportalRestApiClientV34.queryProjects(getServerAuthInfo())) {
            projects.put(project.getId(), new ProjectInfo(project.getName(), project.getId(), project.getParentProjectId()));
        }
        return projects;
    }

    /**
     * The project and the projects above it, from the top-level project down to it; empty when the
     * site has no such project.
     */
    public List<com.vallalor.maestro.vizportal.webClientApi.util.ProjectInfo> getProjectAncestors(String projectLuid)
            throws VizportalAuthenticationException, VizportalQueryException {
        List<ProjectType> projects = vizportalRestApiClientV34.queryProjects(getServerAuthInfo());
        Map<String, ProjectType> byId = new LinkedHashMap<>();
        Map<String, Integer> childCounts = new LinkedHashMap<>();
        for (ProjectType project : projects) {
            byId.put(project.getId(), project);
            if (project.getParentProjectId() != null) {
                childCounts.merge(project.getParentProjectId(), 1, Integer::sum);
            }
        }
        LinkedList<com.vallalor.maestro.vizportal.webClientApi.util.ProjectInfo> ancestors = new LinkedList<>();
        ProjectType current = byId.get(projectLuid);
        while (current != null && ancestors.size() < byId.size()) {
            ancestors.addFirst(new com.vallalor.maestro.vizportal.webClientApi.util.ProjectInfo(current.getId(), current.getName(),
                    current.getParentProjectId() == null, childCounts.getOrDefault(current.getId(), 0)));
            current = current.getParentProjectId() == null ? null : byId.get(current.getParentProjectId());
        }
        return ancestors;
    }

    /**
     * The published datasources of the signed-in session's site by luid, through the 3.4 REST client.
     */
    public Map<String, DatasourceInfo> getDatasourcesForAPIVersion() throws VizportalAuthenticationException,
            VizportalQueryException {
        Map<String, DatasourceInfo> datasources = new LinkedHashMap<>();
        for (DataSourceType datasource : vizportalRestApiClientV34.queryDatasources(getServerAuthInfo())) {
            datasources.put(datasource.getId(), new DatasourceInfo(datasource.getName(), datasource.getId(),
                    datasource.getContentUrl(), datasource.getProject() == null ? null : datasource.getProject().getId()));
        }
        return datasources;
    }

    /**
     * Publishes a .tds that connects live to its data (no extract) and answers the server's record of it.
     * The project is found by name when no luid is given.
     */
    public DataSourceType publishLiveDataSource(String projectLuid, String projectName, String datasourceName,
            String tdsFilePath, String description, Boolean useBridge, List<Keychain> keychain,
            EmbedSavedCredentialInfo embedSavedCredentialInfo) throws VizportalAuthenticationException,
            FileNotFoundException, VizportalPublishDatasourceException, VizportalQueryException {
        DatasourcePublishParameters params = new DatasourcePublishParameters()
                .withProjectLuid(projectLuid)
                .withProjectName(projectName)
                .withDatasourceName(datasourceName)
                .withTdsFilePath(tdsFilePath)
                .withDescription(description)
                .withUseBridge(Boolean.TRUE.equals(useBridge))
                .withKeychain(keychain)
                .withEmbedSavedCredentialsInfo(embedSavedCredentialInfo)
                .withAuthInfo(getServerAuthInfo())
                .withVizportalRestApiClient(vizportalRestApiClientV34);
        DatasourcePublishUtil.validatePublishParams(params);
        File tdsFile = new File(tdsFilePath);
        if (!tdsFile.exists()) {
            throw new FileNotFoundException(String.format("TDS file %s does not exist yet", tdsFilePath));
        }
        String projectId = StringUtils.isEmpty(projectLuid)
                ? vizportalRestApiClientV34.getProjectId(params.authInfo, projectName) : projectLuid;
        if (projectId == null) {
            throw new VizportalPublishDatasourceException(
                    new ServerStatusInfo(new TableauErrorCode(-1320245071), TableauErrorSource.Content, TableauStatusCode.NOT_FOUND),
                    new I18nString(TABLEAU_SERVER_BUNDLE, "projectNotFound"));
        }
        DataSourceType datasource = vizportalRestApiClientV34.publishDatasourceFile(params.authInfo, projectId, datasourceName,
                tdsFile, "tds", description, Boolean.TRUE, params.useBridge);
        if (datasource == null) {
            throw new VizportalPublishDatasourceException(
                    new ServerStatusInfo(new TableauErrorCode(1784016383), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                    new I18nString(TABLEAU_SERVER_BUNDLE, "restApiFailed"));
        }
        return datasource;
    }

    /**
     * Publishes a flow document as a packaged flow file into a project of the signed-in session's site
     * (found by name when no luid is given).
     *
     * @return where the published flow is shown, its project and luid
     */
    public PublishFlowWebInfo publishFlowWeb(String name, String description, MaestroDocument doc, String flowGraphImage,
            String svgThumbnail, List<Keychain> keychain,
            Map<String, ConnectionAuthenticationInfo> connectionAuthenticationInfoMap, String projectLuid,
            String projectName, boolean overwrite) throws VizportalApiException, MaestroDocumentException {
        VizportalAuthInfo authInfo = getServerAuthInfo();
        String projectId = projectLuid;
        try {
            if (StringUtils.isEmpty(projectId)) {
                projectId = vizportalRestApiClientV34.getProjectId(authInfo, projectName);
            }
        } catch (VizportalQueryException e) {
            throw new VizportalApiPublishFlowException(PUBLISH_FLOW_FAILED, e);
        }
        if (projectId == null) {
            throw new VizportalApiPublishFlowException(
                    new ServerStatusInfo(new TableauErrorCode(-1320245072), TableauErrorSource.Content, TableauStatusCode.NOT_FOUND),
                    projectName);
        }
        Path flowFile = null;
        try {
            flowFile = java.nio.file.Files.createTempFile("publish", ".tflx");
            MaestroDocumentHandler.save(flowFile.toString(), doc, null, null, svgThumbnail);
            FlowType flow = vizportalRestApiClientV310.publishFlow(authInfo, projectId, name, description,
                    flowFile.toFile(), overwrite);
            if (flow == null) {
                throw new VizportalApiPublishFlowException(PUBLISH_FLOW_FAILED, name);
            }
            String url = flow.getWebpageUrl() != null ? flow.getWebpageUrl()
                    : String.format("%s/#/site/%s/flows/%s", authInfo.getExternalServerHost(), authInfo.getSiteUrlName(), flow.getId());
            return new PublishFlowWebInfo(url, flow.getProject() != null && flow.getProject().getName() != null
                    ? flow.getProject().getName() : projectName, flow.getId());
        } catch (IOException | RuntimeException e) {
            throw new VizportalApiPublishFlowException(PUBLISH_FLOW_FAILED, e);
        } finally {
            if (flowFile != null) {
                flowFile.toFile().delete();
            }
        }
    }

    /**
     * Whether a user with this site role may connect to published datasources: every role but those
     * that only view content.
     */
    public boolean canConnectToDatasources(String siteRole) {
        return siteRole != null && !VIEW_ONLY_SITE_ROLES.contains(siteRole);
    }

    /**
     * Whether the server at this host is installed by its owner rather than hosted: hosts under a
     * domain of the setting {@value #HOSTED_SERVER_DOMAINS} (comma-separated) are hosted.
     */
    public boolean isServerOnPrem(String serverHost) {
        if (serverHost == null) {
            return true;
        }
        String host = java.net.URI.create(serverHost.contains("://") ? serverHost : "https://" + serverHost).getHost();
        String domains = ConfigSource.getConfigSource().getString(HOSTED_SERVER_DOMAINS, null, "");
        for (String domain : domains.split(",")) {
            String d = domain.trim().toLowerCase(java.util.Locale.ROOT);
            if (!d.isEmpty() && host != null && (host.toLowerCase(java.util.Locale.ROOT).equals(d)
                    || host.toLowerCase(java.util.Locale.ROOT).endsWith("." + d))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The software version of the server's flow runner: the server's version from the session info.
     */
    public String getPrepConductorSoftwareVersion() throws VizportalAuthenticationException {
        getServerAuthInfo();
        SessionInfoResult sessionInfo = getSessionInfo();
        return sessionInfo == null || sessionInfo.getServer() == null ? null : sessionInfo.getServer().getVersion();
    }

    /**
     * Sets whether the signed-in user is shown the flow server awareness prompt.
     */
    public void updateShowPrepConductorAwareness(boolean showPrepConductorAwareness) throws VizportalAuthenticationException {
        vizportalWebClientApiClient.updateShowPrepConductorAwareness(getServerAuthInfo(), showPrepConductorAwareness);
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

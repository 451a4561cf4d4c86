/*
 * Builds versioned REST API URLs and runs site-level listings and a datasource publish through a
 * VizportalRestApiHttpRequestHandler, sending the workgroup session id as the auth token.
 * queryProjects and queryDatasources request pages of PAGE_SIZE until the server's pagination
 * shows that the last page has been read. getProjectId searches the full project list. Failures of
 * GET calls become VizportalQueryException, with an UNAVAILABLE status for transport and HTTP
 * errors and UNKNOWN for answers that cannot be used. The publish maps a 403 to a permissions
 * exception and returns null for an unusable answer. Subclasses supply the version string through
 * getApiVersion.
 */
package com.vallalor.maestro.vizportal.restApi.shared;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.vizportal.exceptions.VizportalPermissionsRuntimeException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.v34.DataSourceType;
import com.vallalor.maestro.vizportal.restApi.v34.ObjectFactory;
import com.vallalor.maestro.vizportal.restApi.v34.PaginationType;
import com.vallalor.maestro.vizportal.restApi.v34.ProjectType;
import com.vallalor.maestro.vizportal.restApi.v34.TsRequest;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;

import jakarta.ws.rs.core.UriBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

/**
 * Calls of the server REST API shared by every API version: project queries and datasource
 * publishing. A subclass names its API version.
 */
public abstract class VizportalRestApiClient {

    /**
     * Items requested per page by both listing queries; the stop check uses the page size the
     * server reports back.
     */
    protected static final int PAGE_SIZE = 100;

    protected final VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler;
    /**
     * Creates the JAXB request objects that make up a publish payload.
     */
    protected final ObjectFactory objectFactory = new ObjectFactory();

    /**
     * Uses a handler with its own default RestTemplate; the other constructor lets a caller share
     * or mock the transport.
     */
    protected VizportalRestApiClient() {
        this(new VizportalRestApiHttpRequestHandler());
    }

    protected VizportalRestApiClient(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler) {
        this.vizportalRestApiHttpRequestHandler = vizportalRestApiHttpRequestHandler;
    }

    /** The API version in the URL, e.g. "3.4". */
    protected abstract String getApiVersion();

    /** Builder of {server}/api/{version}/ for this client's version. */
    public static UriBuilder getApiUriBuilder(String serverHost, String apiVersion) {
        // For host h and version 2.8 the builder starts at h/api/2.8/, and callers append further
        // segments such as sites/{siteId}/projects.
        return UriBuilder.fromUri(serverHost).path("api").path(apiVersion).path("/");
    }

    /**
     * Same builder, with the version this subclass reports.
     */
    protected UriBuilder apiUriBuilder(String serverHost) {
        return getApiUriBuilder(serverHost, getApiVersion());
    }

    /**
     * All projects of the site, page by page.
     */
    public List<ProjectType> queryProjects(VizportalAuthInfo authInfo) throws VizportalQueryException {
        List<ProjectType> projects = new ArrayList<>();
        // Page numbers start at 1; each pass of the loop requests the next page and appends its
        // items.
        int pageNumber = 1;
        while (true) {
            // The site LUID fills the {siteId} template, and the page size and page number travel
            // as query parameters.
            String url = apiUriBuilder(authInfo.getInternalServerHost())
                    .path("sites/{siteId}/projects")
                    .queryParam("pageSize", PAGE_SIZE)
                    .queryParam("pageNumber", pageNumber)
                    .build(authInfo.getSiteLuid()).toString();
            TsResponse response = query(authInfo, url, "queryProjects");
            // A page without a projects element adds nothing, but pagination still decides whether
            // the loop continues.
            if (response.getProjects() != null) {
                projects.addAll(response.getProjects().getProject());
            }
            PaginationType pagination = response.getPagination();
            // Stops once page number times page size reaches the total: with 250 projects and a
            // size of 100, page 1 gives 100, page 2 gives 200 and page 3 gives 300, which is at
            // least 250, so the list returns. The long cast makes the product use long arithmetic.
            // An answer without pagination ends the loop after one page.
            if (pagination == null || (long) pagination.getPageNumber() * pagination.getPageSize() >= pagination.getTotalAvailable()) {
                return projects;
            }
            pageNumber++;
        }
    }

    /**
     * All datasources of the site, page by page.
     */
    public List<DataSourceType> queryDatasources(VizportalAuthInfo authInfo) throws VizportalQueryException {
        List<DataSourceType> datasources = new ArrayList<>();
        int pageNumber = 1;
        while (true) {
            String url = apiUriBuilder(authInfo.getInternalServerHost())
                    .path("sites/{siteId}/datasources")
                    .queryParam("pageSize", PAGE_SIZE)
                    .queryParam("pageNumber", pageNumber)
                    .build(authInfo.getSiteLuid()).toString();
            // Same paging and stop rule as queryProjects, applied to the datasources element.
            TsResponse response = query(authInfo, url, "queryDatasources");
            if (response.getDatasources() != null) {
                datasources.addAll(response.getDatasources().getDatasource());
            }
            PaginationType pagination = response.getPagination();
            if (pagination == null || (long) pagination.getPageNumber() * pagination.getPageSize() >= pagination.getTotalAvailable()) {
                return datasources;
            }
            pageNumber++;
        }
    }

    /**
     * The id of the first project with the given name, or null when the site has none.
     */
    public String getProjectId(VizportalAuthInfo authInfo, String projectName) throws VizportalQueryException {
        // Loads every page of projects before comparing, so one lookup can cost several requests.
        // The name must match exactly, including case, and the first match in page order wins.
        for (ProjectType project : queryProjects(authInfo)) {
            if (project.getName() != null && project.getName().equals(projectName)) {
                return project.getId();
            }
        }
        return null;
    }

    /**
     * Sends a bodiless GET. RestClientException also covers Spring's 4xx and 5xx exceptions, so
     * connection failures and HTTP errors both map to UNAVAILABLE. An answer that isInvalid
     * rejects, such as an unreadable body or one carrying an error element, maps to UNKNOWN.
     */
    private TsResponse query(VizportalAuthInfo authInfo, String url, String queryType) throws VizportalQueryException {
        VizportalRestApiResponseInfo<TsResponse> responseInfo;
        try {
            responseInfo = vizportalRestApiHttpRequestHandler.sendHttpRequest(HttpVerb.GET, url, authInfo.getWorkgroupSessionId(), null);
        } catch (RestClientException e) {
            throw queryException(authInfo, queryType, TableauStatusCode.UNAVAILABLE);
        }
        if (responseInfo.isInvalid()) {
            throw queryException(authInfo, queryType, TableauStatusCode.UNKNOWN);
        }
        return responseInfo.getUnmarshalledResponse();
    }

    /**
     * Builds the exception from a fixed error code with System as its source, the given status,
     * the query name as the resource-bundle key of the message, and the host.
     */
    private static VizportalQueryException queryException(VizportalAuthInfo authInfo, String queryType, TableauStatusCode statusCode) {
        return new VizportalQueryException(
                new ServerStatusInfo(new TableauErrorCode(-1530722213), TableauErrorSource.System, statusCode),
                new I18nString("loomTableauServerResourceBundle", queryType),
                authInfo.getInternalServerHost());
    }

    /**
     * Publishes a datasource file in one multipart request.
     *
     * @return the published datasource, or null when the server's answer cannot be read
     * @throws VizportalPermissionsRuntimeException when the server refuses the publish (403)
     */
    public DataSourceType publishDatasourceFile(VizportalAuthInfo authInfo, String projectId, String datasourceName,
            File file, String fileType, String description, Boolean overwrite, Boolean useBridge) {
        // fileType is passed through as the datasourceType parameter. overwrite is true only for
        // Boolean.TRUE, so null and false both send overwrite=false.
        UriBuilder builder = apiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/datasources")
                .queryParam("datasourceType", fileType)
                .queryParam("overwrite", Boolean.TRUE.equals(overwrite));
        String url = builder.build(authInfo.getSiteLuid()).toString();

        // The payload names its target project by id only. useRemoteQueryAgent stays null when
        // useBridge is null, and JAXB then leaves that attribute out.
        DataSourceType datasource = objectFactory.createDataSourceType();
        datasource.setName(datasourceName);
        datasource.setDescription(description);
        datasource.setUseRemoteQueryAgent(useBridge);
        ProjectType project = objectFactory.createProjectType();
        project.setId(projectId);
        datasource.setProject(project);
        TsRequest payload = objectFactory.createTsRequest();
        payload.setDatasource(datasource);

        VizportalRestApiResponseInfo<TsResponse> responseInfo;
        try {
            // Unlike in the queries, transport errors and 5xx errors are not wrapped here and
            // reach the caller as Spring exceptions.
            responseInfo = vizportalRestApiHttpRequestHandler.sendMultipartRequest(url, authInfo.getWorkgroupSessionId(), payload, file);
        } catch (HttpClientErrorException e) {
            // Only a 403 becomes the permissions exception; any other 4xx is rethrown unchanged.
            if (e.getStatusCode().value() == HttpStatus.FORBIDDEN.value()) {
                throw new VizportalPermissionsRuntimeException(-1083275604);
            }
            throw e;
        }
        // An invalid answer yields null rather than an exception, so callers must check the
        // result.
        return responseInfo.isInvalid() ? null : responseInfo.getUnmarshalledResponse().getDatasource();
    }
}

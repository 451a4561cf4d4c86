/*
 * Talks to version 3.10 of the server REST API for projects, flows and flow runs. Each URL is
 * built from the auth info's internal host and site LUID, and each XML answer becomes a TsResponse
 * through one shared JAXB context. The paged reads, queryProjects and queryFlows, ask for
 * PAGE_SIZE items per page from page 1 upward and collect every page into one list. Reads go
 * through one of two helpers: query turns every failure into a VizportalQueryException, while call
 * maps 404 and 403 to their own exceptions and rethrows other client errors. publishFlow sends its
 * own multipart request and maps only 403.
 */
package com.vallalor.loom.vizportal.restApi.v310;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.vizportal.exceptions.VizportalNotFoundException;
import com.vallalor.loom.vizportal.exceptions.VizportalPermissionsRuntimeException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiClient;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringEscapeUtils;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

/**
 * Server REST API client, version 3.10: project queries with filters and sorting.
 */
public class VizportalRestApiClientV310 extends VizportalRestApiClient {

    /**
     * A JAXBContext can be shared across threads, but an Unmarshaller cannot, so each read below
     * creates its own from this context.
     */
    private static final JAXBContext JAXB_CONTEXT = createContext();

    private static JAXBContext createContext() {
        try {
            return JAXBContext.newInstance(TsResponse.class);
        } catch (JAXBException e) {
            // The checked exception is wrapped so that a context that cannot be built fails class
            // initialisation, instead of failing at each request.
            throw new IllegalStateException("Cannot create the REST API 3.10 JAXB context", e);
        }
    }

    @Override
    protected String getApiVersion() {
        // The tests expect this client's request paths to begin with /api/3.10/.
        return "3.10";
    }

    /**
     * All projects of the site that pass the filters (e.g. "Writeable", "TopLevelProject"), in the
     * given sort order (e.g. "name:asc").
     */
    public List<ProjectType> queryProjects(VizportalAuthInfo authInfo, Set<String> filters, Set<String> sorts)
            throws VizportalQueryException {
        // Each page's projects are appended in the order they arrive, so the result keeps the
        // server's sort across pages.
        List<ProjectType> projects = new ArrayList<>();
        int pageNumber = 1;
        // The loop ends only through the pagination check below or through an exception from
        // query.
        while (true) {
            var builder = apiUriBuilder(authInfo.getInternalServerHost())
                    .path("sites/{siteId}/projects")
                    .queryParam("pageSize", PAGE_SIZE)
                    .queryParam("pageNumber", pageNumber);
            // A null or empty set sends no filter parameter at all. Otherwise the entries are
            // joined with commas in the set's iteration order, for example
            // Writeable,TopLevelProject.
            if (filters != null && !filters.isEmpty()) {
                builder.queryParam("filter", String.join(",", filters));
            }
            if (sorts != null && !sorts.isEmpty()) {
                builder.queryParam("sort", String.join(",", sorts));
            }
            // build fills {siteId} with the site LUID. query turns any transport or parse failure
            // into a VizportalQueryException.
            TsResponse response = query(authInfo, builder.build(authInfo.getSiteLuid()).toString());
            if (response.getProjects() != null) {
                projects.addAll(response.getProjects().getProject());
            }
            PaginationType pagination = response.getPagination();
            // The cast to long keeps the product of page number and page size from overflowing
            // int. With page size 100 and 250 available, page 1 gives 100 and page 2 gives 200, so
            // paging continues, and page 3 gives 300 >= 250 and stops. A missing pagination
            // element is treated as the last page.
            if (pagination == null || (long) pagination.getPageNumber() * pagination.getPageSize() >= pagination.getTotalAvailable()) {
                return projects;
            }
            pageNumber++;
        }
    }

    /**
     * The flows of the site that match every filter (field name to value, e.g. "projectId").
     */
    public List<FlowType> queryFlows(VizportalAuthInfo authInfo, Map<String, String> filters) throws VizportalNotFoundException {
        List<FlowType> flows = new ArrayList<>();
        int pageNumber = 1;
        while (true) {
            var builder = apiUriBuilder(authInfo.getInternalServerHost())
                    .path("sites/{siteId}/flows")
                    .queryParam("pageSize", PAGE_SIZE)
                    .queryParam("pageNumber", pageNumber);
            // Each map entry becomes key:eq:value, and entries are joined with commas, so
            // {projectId=a} gives filter=projectId:eq:a. An empty or null map sends no filter.
            if (filters != null && !filters.isEmpty()) {
                builder.queryParam("filter", filters.entrySet().stream()
                        .map(e -> e.getKey() + ":eq:" + e.getValue())
                        .collect(Collectors.joining(",")));
            }
            // call is used here rather than query, so a 404 surfaces as
            // VizportalNotFoundException, as the throws clause declares.
            TsResponse response = call(HttpVerb.GET, authInfo, builder.build(authInfo.getSiteLuid()).toString());
            if (response.getFlows() != null) {
                flows.addAll(response.getFlows().getFlow());
            }
            PaginationType pagination = response.getPagination();
            // This check works like the one in queryProjects, including the long cast against
            // overflow.
            if (pagination == null || (long) pagination.getPageNumber() * pagination.getPageSize() >= pagination.getTotalAvailable()) {
                return flows;
            }
            pageNumber++;
        }
    }

    /**
     * One run of a flow.
     *
     * @throws VizportalNotFoundException when the server knows no such run
     */
    public FlowRunType getFlowRun(VizportalAuthInfo authInfo, String flowRunId) throws VizportalNotFoundException {
        String url = apiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/flows/runs/{flowRunId}")
                .build(authInfo.getSiteLuid(), flowRunId).toString();
        // An empty 200 body becomes an empty TsResponse in call, so this returns null rather than
        // throwing.
        return call(HttpVerb.GET, authInfo, url).getFlowRun();
    }

    /**
     * The runs of flows a user started that have not finished yet.
     */
    public FlowRunListType getInProgressFlowRunsForUser(VizportalAuthInfo authInfo, String userLuid) throws VizportalNotFoundException {
        // The filter asks for runs of the given user whose progress is below 100.
        String url = apiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/flows/runs")
                .queryParam("filter", "userId:eq:" + userLuid + ",progress:lt:100")
                .build(authInfo.getSiteLuid()).toString();
        FlowRunListType runs = call(HttpVerb.GET, authInfo, url).getFlowRuns();
        // The result is never null: an answer without a flowRuns element gives an empty list
        // object.
        return runs != null ? runs : new FlowRunListType();
    }

    public void cancelFlowRun(VizportalAuthInfo authInfo, String flowRunId) throws VizportalNotFoundException {
        String url = apiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/flows/runs/{flowRunId}/cancel")
                .build(authInfo.getSiteLuid(), flowRunId).toString();
        // The answer body is not used. Only the error mapping in call matters to the caller.
        call(HttpVerb.PUT, authInfo, url);
    }

    /**
     * Publishes a packaged flow file (.tflx) into a project in one multipart request.
     *
     * @return the published flow, or null when the server's answer names none
     * @throws VizportalPermissionsRuntimeException when the server refuses the publish (403)
     */
    public FlowType publishFlow(VizportalAuthInfo authInfo, String projectId, String flowName, String description,
            File flowFile, boolean overwrite) {
        // overwrite travels as a query parameter, so the tests expect the URL to contain
        // overwrite=true.
        String url = apiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/flows")
                .queryParam("flowType", "tflx")
                .queryParam("overwrite", overwrite)
                .build(authInfo.getSiteLuid()).toString();
        // Each value is XML-escaped before it is put in an attribute, and description is left out
        // entirely when null. The test's name Clean orders, description daily and project a give
        // <tsRequest><flow name="Clean orders" description="daily"><project
        // id="a"/></flow></tsRequest>.
        String payload = "<tsRequest><flow name=\"" + StringEscapeUtils.escapeXml10(flowName) + "\""
                + (description == null ? "" : " description=\"" + StringEscapeUtils.escapeXml10(description) + "\"")
                + "><project id=\"" + StringEscapeUtils.escapeXml10(projectId) + "\"/></flow></tsRequest>";
        VizportalRestApiResponseInfo<?> responseInfo;
        try {
            responseInfo = vizportalRestApiHttpRequestHandler.sendMultipartRequest(url, authInfo.getWorkgroupSessionId(),
                    payload, flowFile);
        } catch (HttpClientErrorException e) {
            // Only 403 is mapped; any other client error is rethrown unchanged.
            if (e.getStatusCode().value() == 403) {
                throw new VizportalPermissionsRuntimeException(-1262848715);
            }
            throw e;
        }
        String body = responseInfo.getRawResponse();
        // An invalid answer, or a missing or blank body, yields null, as the method's contract
        // states.
        if (responseInfo.isInvalid() || body == null || body.isBlank()) {
            return null;
        }
        try {
            return JAXB_CONTEXT.createUnmarshaller().unmarshal(new StreamSource(new StringReader(body)), TsResponse.class)
                    .getValue().getFlow();
        } catch (JAXBException e) {
            // An answer that cannot be read also yields null rather than an exception.
            return null;
        }
    }

    /**
     * 404 becomes VizportalNotFoundException and 403 VizportalPermissionsRuntimeException.
     */
    private TsResponse call(HttpVerb verb, VizportalAuthInfo authInfo, String url) throws VizportalNotFoundException {
        try {
            VizportalRestApiResponseInfo<?> responseInfo = vizportalRestApiHttpRequestHandler.sendHttpRequest(verb, url,
                    authInfo.getWorkgroupSessionId(), null);
            String body = responseInfo.getRawResponse();
            // A blank 200 body, as from the cancel PUT, gives an empty TsResponse whose fields are
            // all null.
            if (body == null || body.isBlank()) {
                return new TsResponse();
            }
            return JAXB_CONTEXT.createUnmarshaller().unmarshal(new StreamSource(new StringReader(body)), TsResponse.class).getValue();
        } catch (HttpClientErrorException e) {
            // The URL is passed into the not-found exception, so the caller can see which request
            // failed.
            if (e.getStatusCode().value() == 404) {
                throw new VizportalNotFoundException(
                        new ServerStatusInfo(new TableauErrorCode(-1262848713), TableauErrorSource.Content, TableauStatusCode.NOT_FOUND),
                        url);
            }
            if (e.getStatusCode().value() == 403) {
                throw new VizportalPermissionsRuntimeException(-1262848714);
            }
            // Any other 4xx is rethrown. Server errors are HttpServerErrorException, not
            // HttpClientErrorException, so they are never caught here and propagate as they are.
            throw e;
        } catch (JAXBException e) {
            // An unreadable body becomes an unchecked IllegalStateException naming the URL.
            throw new IllegalStateException("Cannot read the answer of " + url, e);
        }
    }

    private TsResponse query(VizportalAuthInfo authInfo, String url) throws VizportalQueryException {
        try {
            VizportalRestApiResponseInfo<?> responseInfo = vizportalRestApiHttpRequestHandler.sendHttpRequest(HttpVerb.GET, url,
                    authInfo.getWorkgroupSessionId(), null);
            // An answer marked invalid skips parsing and reaches the exception below.
            if (!responseInfo.isInvalid()) {
                return JAXB_CONTEXT.createUnmarshaller()
                        .unmarshal(new StreamSource(new StringReader(responseInfo.getRawResponse())), TsResponse.class).getValue();
            }
        } catch (RestClientException | JAXBException e) {
            // reported below
        }
        // Every failure path ends here, whether an invalid answer, any RestClientException (4xx or
        // 5xx) or a parse error. The caller therefore gets one VizportalQueryException without the
        // HTTP status.
        throw new VizportalQueryException(
                new ServerStatusInfo(new TableauErrorCode(1407311866), TableauErrorSource.System, TableauStatusCode.UNKNOWN),
                new I18nString("loomTableauServerResourceBundle", "queryProjects"),
                authInfo.getInternalServerHost());
    }
}

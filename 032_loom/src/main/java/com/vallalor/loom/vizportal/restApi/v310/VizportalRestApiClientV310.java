package com.vallalor.loom.vizportal.restApi.v310;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiClient;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.transform.stream.StreamSource;

import org.springframework.web.client.RestClientException;

/**
 * Server REST API client, version 3.10: project queries with filters and sorting.
 */
public class VizportalRestApiClientV310 extends VizportalRestApiClient {

    private static final JAXBContext JAXB_CONTEXT = createContext();

    private static JAXBContext createContext() {
        try {
            return JAXBContext.newInstance(TsResponse.class);
        } catch (JAXBException e) {
            throw new IllegalStateException("Cannot create the REST API 3.10 JAXB context", e);
        }
    }

    @Override
    protected String getApiVersion() {
        return "3.10";
    }

    /**
     * All projects of the site that pass the filters (e.g. "Writeable", "TopLevelProject"), in the
     * given sort order (e.g. "name:asc").
     */
    public List<ProjectType> queryProjects(VizportalAuthInfo authInfo, Set<String> filters, Set<String> sorts)
            throws VizportalQueryException {
        List<ProjectType> projects = new ArrayList<>();
        int pageNumber = 1;
        while (true) {
            var builder = apiUriBuilder(authInfo.getInternalServerHost())
                    .path("sites/{siteId}/projects")
                    .queryParam("pageSize", PAGE_SIZE)
                    .queryParam("pageNumber", pageNumber);
            if (filters != null && !filters.isEmpty()) {
                builder.queryParam("filter", String.join(",", filters));
            }
            if (sorts != null && !sorts.isEmpty()) {
                builder.queryParam("sort", String.join(",", sorts));
            }
            TsResponse response = query(authInfo, builder.build(authInfo.getSiteLuid()).toString());
            if (response.getProjects() != null) {
                projects.addAll(response.getProjects().getProject());
            }
            PaginationType pagination = response.getPagination();
            if (pagination == null || (long) pagination.getPageNumber() * pagination.getPageSize() >= pagination.getTotalAvailable()) {
                return projects;
            }
            pageNumber++;
        }
    }

    private TsResponse query(VizportalAuthInfo authInfo, String url) throws VizportalQueryException {
        try {
            VizportalRestApiResponseInfo<?> responseInfo = vizportalRestApiHttpRequestHandler.sendHttpRequest(HttpVerb.GET, url,
                    authInfo.getWorkgroupSessionId(), null);
            if (!responseInfo.isInvalid()) {
                return JAXB_CONTEXT.createUnmarshaller()
                        .unmarshal(new StreamSource(new StringReader(responseInfo.getRawResponse())), TsResponse.class).getValue();
            }
        } catch (RestClientException | JAXBException e) {
            // reported below
        }
        throw new VizportalQueryException(
                new ServerStatusInfo(new TableauErrorCode(1407311866), TableauErrorSource.System, TableauStatusCode.UNKNOWN),
                new I18nString("loomTableauServerResourceBundle", "queryProjects"),
                authInfo.getInternalServerHost());
    }
}

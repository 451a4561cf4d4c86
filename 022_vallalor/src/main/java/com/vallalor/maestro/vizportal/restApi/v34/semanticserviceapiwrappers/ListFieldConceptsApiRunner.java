/*
 * Lists a site's data roles one page of up to 1000 at a time and turns them into field concepts,
 * optionally adding each field concept's indexing status. creatRequestUrl builds each page's URL
 * from the page token and an optional field concept URI filter. getNextPageToken hands the
 * server's token back for the next page, and getResult converts the data roles of every page.
 * beforeRequest copies the request's needIndexStatus flag into an instance field that
 * toFieldConcept reads later, so it has to run before getResult for the flag to take effect.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;
import com.vallalor.maestro.vizportal.restApi.v34.DataRoleType;
import com.vallalor.maestro.vizportal.restApi.v34.ListDataRolesType;
import com.vallalor.maestro.vizportal.restApi.v34.ProjectType;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.restApi.v34.types.FieldConceptModel;
import com.vallalor.maestro.vizportal.restApi.v34.types.ProjectModel;
import com.vallalor.maestro.vizportal.restApi.v34.types.SiteModel;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.DataRoleServerInfo;

import jakarta.ws.rs.core.UriBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ListFieldConceptsApiRunner extends RemoteSemanticServiceApiRunnerImpl<ListFieldConceptsRequest, ListFieldConceptsResponse,ListDataRolesType>{

    /**
     * Page size sent with every request; it is static and not final, so a change affects all
     * instances.
     */
    private static int PAGE_SIZE=1000;
    /**
     * Set by beforeRequest and read by toFieldConcept, including from the parallel stream in
     * getResult.
     */
    private boolean needIndexStatus= false;
    public ListFieldConceptsApiRunner(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, VizportalAuthInfo authInfo, Map<String, ProjectType> projects) {
        super(vizportalRestApiHttpRequestHandler,  authInfo, HttpVerb.GET);
    }

    @Override
    protected String creatRequestUrl(ListFieldConceptsRequest request, String pageToken) {
        // owner.fullName is requested on top of the default fields because toFieldConcept reads
        // the owner's full name from each data role.
        UriBuilder builder = VizportalRestApiClientV34.getApiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/dataroles")
                .queryParam("fields", "_default_,owner.fullName")
                .queryParam("pageSize", PAGE_SIZE);
        if(pageToken != null){
            builder.queryParam("pageToken", pageToken);
        }
        // the filter value is appended to the built url as is
        builder.queryParam("filter", "");


        String filter = null;
        // Without a filter, or with an empty URI list, the URL keeps an empty filter parameter;
        // with several URIs only the first is used.
        if(request.fieldConceptFilter != null && request.fieldConceptFilter.fieldConceptUris != null && ! request.fieldConceptFilter.fieldConceptUris.isEmpty()){
            filter = "fieldConceptURIs:eq:"+ request.fieldConceptFilter.fieldConceptUris.get(0);
        }

        String url = builder.build(authInfo.getSiteLuid() ).toString();
        if(filter != null){
            url += filter;
        }

        return url;
    }

    @Override
    protected ListDataRolesType getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo) {
        return responseInfo.getUnmarshalledResponse().getListDataRoles();
    }

    @Override
    protected String getNextPageToken(ListDataRolesType response) {
        return response.getNextPageToken();
    }

    @Override
    protected ListFieldConceptsResponse getResult(List<ListDataRolesType> responses) {
        List<FieldConcept> resultFields = new ArrayList<>();
        for (ListDataRolesType r : responses) {
            // The data roles of one page are converted in parallel, so when needIndexStatus is set
            // the per-role status lookups can run concurrently. collect keeps the page's order,
            // and pages are appended in list order.
            List<FieldConcept> fields = r.getDataRoles().parallelStream().map( this::toFieldConcept).collect(Collectors.toList());
            resultFields.addAll(fields);
        }
        return new ListFieldConceptsResponse(resultFields);
    }

    @Override
    protected void beforeRequest(ListFieldConceptsRequest request) {
        needIndexStatus = request.needIndexStatus;
    }

    private FieldConcept toFieldConcept(DataRoleType dataRole){
        IndexingStatusApiRunner.IndexingStatus fcIndexingStatus = null;
        if(needIndexStatus){
            // A failed status lookup is swallowed so that one role's error does not abort the
            // listing; that role then gets null for both indexing-complete and index version.
            try {
                fcIndexingStatus = Utils.getFieldConceptStatus(dataRole.getFieldConcept().getUri(), vizportalRestApiHttpRequestHandler, authInfo);
            }
            catch (Exception ignored){ }
        }

        DataRoleServerInfo serverInfo = new DataRoleServerInfo(SiteModel.toSite(dataRole.getSite()),
                ProjectModel.toProject(dataRole.getProject() ),
                dataRole.getUrl(),
                fcIndexingStatus != null? fcIndexingStatus.isIndexingComplete() :null,
                fcIndexingStatus !=null ? fcIndexingStatus.getIndexVersion(): null);

        return FieldConceptModel.toFieldConcept(dataRole.getName(), dataRole.getFieldConcept(), serverInfo,dataRole.getOwner().getFullName());

    }

}

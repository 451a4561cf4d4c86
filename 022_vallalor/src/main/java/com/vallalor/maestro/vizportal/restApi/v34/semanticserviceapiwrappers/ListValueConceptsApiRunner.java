/*
 * Lists the value concepts of one field concept page by page, with a readiness check around the
 * request. For non-sampling requests, beforeRequest waits until the field concept is ready and
 * records its version in the inherited fieldConceptStartVersion. Pages are fetched with URLs from
 * creatRequestUrl, and checkResponse compares the field concept against that recorded version.
 * requestComplete stops early once enough pages cover the requested responseSize, and getResult
 * flattens every page into one ListValueConceptsResponse.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.google.common.base.Preconditions;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;
import com.vallalor.maestro.vizportal.restApi.v34.ListValueConceptsType;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.restApi.v34.types.ValueConceptModel;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsResponse;

import jakarta.ws.rs.core.UriBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListValueConceptsApiRunner extends RemoteSemanticServiceApiRunnerImpl<ListValueConceptsRequest, ListValueConceptsResponse,ListValueConceptsType>{

    /**
     * Largest page size requested; it is static and not final, so it is shared by every instance.
     */
    private static int PAGE_SIZE=5000;
    public ListValueConceptsApiRunner(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, VizportalAuthInfo authInfo) {
        super(vizportalRestApiHttpRequestHandler,  authInfo, HttpVerb.GET);
    }

    @Override
    protected String creatRequestUrl(ListValueConceptsRequest request, String pageToken) {
        // Needs at least one field concept URI; only the first is used in the filter appended
        // below.
        Preconditions.checkArgument(request.valueConceptFilter.fieldConceptUris.size() > 0);

        UriBuilder builder = VizportalRestApiClientV34.getApiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/valueConcepts");
        // A responseSize under 5000 becomes the page size, so 200 gives pageSize=200; a null size,
        // or one of 5000 or more, uses 5000.
        if(request.responseSize!= null && request.responseSize < PAGE_SIZE){
            builder.queryParam("pageSize", request.responseSize);
        }else {
            builder.queryParam("pageSize", PAGE_SIZE);
        }
        if(pageToken!= null && !pageToken.isEmpty()){
            builder.queryParam("pageToken", pageToken);
        }

        builder.queryParam("filter", "");

        String url = builder.build(authInfo.getSiteLuid() ).toString();
        String filter = "fieldConceptURIs:eq:"+ request.valueConceptFilter.fieldConceptUris.get(0);
        url += filter;
        return url;
    }

    @Override
    protected ListValueConceptsType getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo) {
        return responseInfo.getUnmarshalledResponse().getListValueConcepts();
    }

    @Override
    protected String getNextPageToken(ListValueConceptsType response) {
        return response.getNextPageToken();
    }

    @Override
    protected boolean requestComplete(ListValueConceptsRequest request, String nextPageToken, int pagesComplete){
        if(request.responseSize != null){
            // Counts every completed page as PAGE_SIZE items, even when a smaller pageSize was
            // sent. With responseSize 12000, two pages give 10000 and paging continues, while
            // three give 15000 and it stops. With responseSize 200, one page gives 5000 and it
            // stops.
            if(pagesComplete*PAGE_SIZE >= request.responseSize){
                return true;
            }
        }
        return super.requestComplete(request, nextPageToken, pagesComplete);
    }
    @Override
    protected ListValueConceptsResponse getResult(List<ListValueConceptsType> responses) {
        List<ValueConcept> ret = new ArrayList<>();
        for (ListValueConceptsType r : responses) {
            List<ValueConcept> vcs = r.getValueConcepts().stream().map(f -> ValueConceptModel.toValueConcept(f)).collect(Collectors.toList());
            ret.addAll(vcs);
        }
        return new ListValueConceptsResponse(ret);
    }

    @Override
    protected long getRetryCount() {
        // Retry count of 3 for this runner, in place of the one inherited from the base runner.
        return 3;
    }

    @Override
    protected void beforeRequest(ListValueConceptsRequest request) {
        String fieldConceptUriToVerify = getFieldConceptUriToVerify(request);
        if(fieldConceptUriToVerify != null) {
            fieldConceptStartVersion = waitUntilFieldConceptIsReady(fieldConceptUriToVerify, API_TIMEOUT);
            // When the wait returns Utils.WRONG_FIELD_CONCEPT_VERSION, the request fails, and
            // fieldConceptStartVersion is left holding that value.
            if (fieldConceptStartVersion == Utils.WRONG_FIELD_CONCEPT_VERSION) {
                throw new RuntimeException(String.format("Field concept %s is not ready to use", fieldConceptUriToVerify));
            }
        }
    }

    @Override
    protected boolean checkResponse(ListValueConceptsResponse response, ListValueConceptsRequest request) {

        String fieldConceptUriToVerify = getFieldConceptUriToVerify(request);
        if(fieldConceptUriToVerify != null) {
            // The result is accepted only if Utils.hasMatchingFieldConcept confirms the field
            // concept against the version recorded in beforeRequest; sampling requests skip this
            // check and are always accepted.
            return Utils.hasMatchingFieldConcept(fieldConceptUriToVerify,fieldConceptStartVersion, vizportalRestApiHttpRequestHandler, authInfo);
        }
        return true;
    }

    private String getFieldConceptUriToVerify(ListValueConceptsRequest request){
        // Sampling requests yield null, which turns off both the readiness wait and the version
        // check.
        if(request.isSamplingRequest)
            return null;
        return request.valueConceptFilter.fieldConceptUris.get(0);
    }
}

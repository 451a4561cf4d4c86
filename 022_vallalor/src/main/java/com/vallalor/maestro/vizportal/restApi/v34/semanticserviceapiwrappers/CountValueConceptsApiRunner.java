/*
 * Counts the value concepts tied to one field concept by issuing a GET against the site's value
 * concept count endpoint. creatRequestUrl builds the URL from the first field concept URI in the
 * request filter, getResponse pulls the count element out of each unmarshalled response, and
 * getResult sums those counts into a single CountValueConceptsResponse.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.google.common.base.Preconditions;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;
import com.vallalor.maestro.vizportal.restApi.v34.ValueConceptCountType;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsResponse;

import jakarta.ws.rs.core.UriBuilder;

import java.util.List;

public class CountValueConceptsApiRunner extends RemoteSemanticServiceApiRunnerImpl<CountValueConceptsRequest, CountValueConceptsResponse,ValueConceptCountType>{

    public CountValueConceptsApiRunner(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, VizportalAuthInfo authInfo) {
        super(vizportalRestApiHttpRequestHandler,  authInfo, HttpVerb.GET);
    }

    @Override
    protected String creatRequestUrl(CountValueConceptsRequest request, String pageToken) {
        // The request must carry a filter with at least one field concept URI; a missing filter, a
        // missing URI list or an empty list fails here with IllegalArgumentException. Only the
        // first URI is used below and any others are ignored.
        Preconditions.checkArgument(request.valueConceptFilter != null && request.valueConceptFilter.fieldConceptUris != null
                && request.valueConceptFilter.fieldConceptUris.size() > 0);

        String filter = "fieldConceptURIs:eq:"+ request.valueConceptFilter.fieldConceptUris.get(0);

        UriBuilder builder = VizportalRestApiClientV34.getApiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/ontologies/-/valueconcepts:count");
        // The empty filter parameter is added last, so the built URL ends in "filter=" and the
        // text appended after build becomes that parameter's value without going through the
        // builder.
        builder.queryParam("filter", "");
        String url = builder.build(authInfo.getSiteLuid() ).toString();
        url += filter;
        return url;
    }

    @Override
    protected ValueConceptCountType getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo) {
        return responseInfo.getUnmarshalledResponse().getValueConceptCount();
    }

    @Override
    protected CountValueConceptsResponse getResult(List<ValueConceptCountType> responses) {
        // Summed as a long across all responses; an empty list yields a count of 0.
        long count =0;
        for (ValueConceptCountType r : responses) {
            count += r.getCount();
        }
        return new CountValueConceptsResponse(count);
    }
}

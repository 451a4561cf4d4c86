/*
 * Deletes a field concept by sending a DELETE to the site's data role resource, whose key is
 * derived from the field concept's URI. creatRequestUrl resolves the key through
 * Utils.getFieldConceptKeyFromUri, getResponse reads the field concept element from the reply, and
 * getResult turns the single reply into a successful DeleteResponse.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.google.common.base.Preconditions;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;
import com.vallalor.maestro.vizportal.restApi.v34.FieldConceptType;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
import com.vallalor.semantics.api.contract.semanticsService.DeleteResponse;

import jakarta.ws.rs.core.UriBuilder;

import java.util.List;

public class DeleteFieldConceptApiRunner extends RemoteSemanticServiceApiRunnerImpl<DeleteFieldConceptRequest, DeleteResponse,FieldConceptType>{

    public DeleteFieldConceptApiRunner(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, VizportalAuthInfo authInfo) {
        super(vizportalRestApiHttpRequestHandler,  authInfo, HttpVerb.DELETE);
    }

    @Override
    protected String creatRequestUrl(DeleteFieldConceptRequest request, String pageToken) {
        String fieldConceptKey = Utils.getFieldConceptKeyFromUri(request.fieldConcept.uri);
        // The key is concatenated into the path, while {siteId} is a template that is filled with
        // the site LUID when build is called.
        UriBuilder builder = VizportalRestApiClientV34.getApiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/dataRoles/"+ fieldConceptKey);
        return builder.build(authInfo.getSiteLuid() ).toString();
    }

    @Override
    protected FieldConceptType getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo) {
        return responseInfo.getUnmarshalledResponse().getFieldConcept();
    }

    @Override
    protected DeleteResponse getResult(List<FieldConceptType> responses) {
        // Exactly one response is required; a null or differently sized list throws
        // IllegalArgumentException, and otherwise the result is always reported as deleted.
        Preconditions.checkArgument(responses != null && responses.size() == 1);
        FieldConceptType fc = responses.get(0);
        return new DeleteResponse(true);
    }
}

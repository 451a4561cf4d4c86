/*
 * Creates a field concept on the server by POSTing a data role to the site's dataroles collection,
 * then waits for the new field concept to show a version change. createPayload converts the
 * request's field concept into a data role using the data source info and auth info given at
 * construction. getResult converts the single returned data role back into a FieldConcept with the
 * help of the projects map. checkResponse then waits through the semantic service client, using
 * the inherited fieldConceptStartVersion as the baseline version.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.google.common.base.Preconditions;
import com.vallalor.maestro.vizportal.SemanticServiceVizportalRestApiClient;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;
import com.vallalor.maestro.vizportal.restApi.v34.DataRoleType;
import com.vallalor.maestro.vizportal.restApi.v34.ObjectFactory;
import com.vallalor.maestro.vizportal.restApi.v34.ProjectType;
import com.vallalor.maestro.vizportal.restApi.v34.TsRequest;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.restApi.v34.types.DataRoleModel;
import com.vallalor.semantics.api.contract.fieldConceptService.DataSourceInfo;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptResponse;

import java.util.List;
import java.util.Map;

public class InsertFieldConceptApiRunner extends RemoteSemanticServiceApiRunnerImpl<InsertFieldConceptRequest, InsertFieldConceptResponse,DataRoleType>{

    private final DataSourceInfo dataSourceInfo;
    private final ObjectFactory objectFactory;
    private final Map<String, ProjectType> projects;
    private final SemanticServiceVizportalRestApiClient semanticService;
    /**
     * Timeout handed to waitUntilFieldConceptVersionChange in checkResponse; it is static and not
     * final, so it is shared by every instance of this runner.
     */
    private static long WAIT_ROLE_READY_TIMEOUT = 5000;
    public InsertFieldConceptApiRunner(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, ObjectFactory objectFactory, VizportalAuthInfo authInfo, DataSourceInfo dataSourceInfo, Map<String, ProjectType> projects, SemanticServiceVizportalRestApiClient semanticService) {
        super(vizportalRestApiHttpRequestHandler,  authInfo, HttpVerb.POST);
        this.dataSourceInfo = dataSourceInfo;
        this.objectFactory = objectFactory;
        this.projects = projects;
        this.semanticService = semanticService;
    }

    @Override
    protected String creatRequestUrl(InsertFieldConceptRequest request, String pageToken) {
        // The URL does not depend on the request or the page token; only {siteId} is filled, with
        // the site LUID.
        return  VizportalRestApiClientV34.getApiUriBuilder ( authInfo.getInternalServerHost ( ) )
                .path( "sites/{siteId}/dataroles" )
                .build (authInfo.getSiteLuid()).toString( );
    }

    @Override
    protected TsRequest createPayload(InsertFieldConceptRequest request, String nextPageToken) {
        TsRequest requestPayload = objectFactory.createTsRequest ( );
        requestPayload.setDataRole ( DataRoleModel.toDataRoleType(request.fieldConcept, dataSourceInfo, authInfo ));
        return requestPayload;
    }

    @Override
    protected DataRoleType getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo) {
        return responseInfo.getUnmarshalledResponse().getDataRole();
    }

    @Override
    protected InsertFieldConceptResponse getResult(List<DataRoleType> responses) {
        // Exactly one data role is expected back; a null or differently sized list throws
        // IllegalArgumentException.
        Preconditions.checkArgument(responses != null && responses.size() == 1);
        DataRoleType response = responses.get(0);
        FieldConcept fc = DataRoleModel.toFieldConcept(response, projects);

        return new InsertFieldConceptResponse(fc);
    }
    @Override
    protected boolean checkResponse(InsertFieldConceptResponse response, InsertFieldConceptRequest request) {
        // The wait is skipped when no field concept came back. The wait's return value is not
        // used, and the method returns true in both cases.
        if(response.fieldConcept != null) {
            String fieldConceptUriToVerify = response.fieldConcept.uri;
            waitUntilFieldConceptVersionChange(semanticService, fieldConceptUriToVerify, fieldConceptStartVersion, WAIT_ROLE_READY_TIMEOUT);
        }
        return true;
    }
}

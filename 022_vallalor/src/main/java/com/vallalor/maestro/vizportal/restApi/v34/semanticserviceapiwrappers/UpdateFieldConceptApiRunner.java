/*
 * Updates a data role (field concept) by sending a PUT with its definition, and converts the
 * returned role back into a FieldConcept using the project map. Before the write, beforeRequest
 * records the concept's current indexed version. After it, checkResponse polls until that version
 * changes or WAIT_ROLE_READY_TIMEOUT passes, and then always accepts the result. The retry count
 * is not overridden, so run makes one attempt and returns even when the wait times out.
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
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptResponse;

import java.util.List;
import java.util.Map;

public class UpdateFieldConceptApiRunner extends RemoteSemanticServiceApiRunnerImpl<UpdateFieldConceptRequest, UpdateFieldConceptResponse, DataRoleType>
{
	private final DataSourceInfo dataSourceInfo;
	private final ObjectFactory objectFactory;
	private final Map<String, ProjectType> projects;
	private final SemanticServiceVizportalRestApiClient semanticService;
	/**
	 * Milliseconds to wait for the indexed version to move after the update.
	 */
	private static long WAIT_ROLE_READY_TIMEOUT = 5000;

	public UpdateFieldConceptApiRunner(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, ObjectFactory objectFactory,
									   VizportalAuthInfo authInfo, DataSourceInfo dataSourceInfo,
									   Map<String, ProjectType> projects,
									   SemanticServiceVizportalRestApiClient semanticService)
	{
		super(vizportalRestApiHttpRequestHandler, authInfo, HttpVerb.PUT);
		this.dataSourceInfo = dataSourceInfo;
		this.objectFactory = objectFactory;
		this.projects = projects;
		this.semanticService = semanticService;
	}

	protected String creatRequestUrl(UpdateFieldConceptRequest request, String pageToken)
	{
		// The key taken from the concept URI is put straight into the path; the build call fills
		// only {siteId}.
		String fieldConceptKey = Utils.getFieldConceptKeyFromUri(request.fieldConcept.uri);
		return VizportalRestApiClientV34.getApiUriBuilder(this.authInfo.getInternalServerHost())
				.path("sites/{siteId}/dataroles/" + fieldConceptKey).build(this.authInfo.getSiteLuid()).toString();
	}

	protected TsRequest createPayload(UpdateFieldConceptRequest request, String nextPageToken)
	{
		final TsRequest requestPayload = objectFactory.createTsRequest();
		// The data source info given at construction is passed, along with the auth info, into
		// every converted role.
		requestPayload.setDataRole(DataRoleModel.toDataRoleType(request.fieldConcept, this.dataSourceInfo, authInfo));
		return requestPayload;
	}

	@Override
	protected DataRoleType getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo)
	{
		return responseInfo.getUnmarshalledResponse().getDataRole();
	}

	@Override
	protected UpdateFieldConceptResponse getResult(List<DataRoleType> responses)
	{
		// Paging is not overridden, so exactly one page is collected; this check enforces that
		// assumption.
		Preconditions.checkArgument(responses != null && responses.size() == 1);
		final DataRoleType response = responses.get(0);
		// The project map given at construction is passed to the conversion together with the
		// returned role.
		FieldConcept fc = DataRoleModel.toFieldConcept(response, projects);
		return new UpdateFieldConceptResponse(fc);
	}

	protected void beforeRequest(UpdateFieldConceptRequest request)
	{
		String fieldConceptUriToVerify = request.fieldConcept.uri;
		// If the lookup fails, the wrong-version marker is stored, which makes the later wait end
		// as soon as the concept is listed.
		fieldConceptStartVersion = getFieldConceptVersion(fieldConceptUriToVerify);
	}

	protected boolean checkResponse(UpdateFieldConceptResponse response, UpdateFieldConceptRequest request)
	{
		String fieldConceptUriToVerify = request.fieldConcept.uri;
		// The wait only logs on timeout or interruption, so this never rejects a result; returning
		// true makes run return straight away.
		waitUntilFieldConceptVersionChange(this.semanticService, fieldConceptUriToVerify, fieldConceptStartVersion, WAIT_ROLE_READY_TIMEOUT);
		return true;
	}
}

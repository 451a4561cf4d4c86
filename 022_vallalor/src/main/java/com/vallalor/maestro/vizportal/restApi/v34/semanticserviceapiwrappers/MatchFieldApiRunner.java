/*
 * Sends one POST to the site's field-match endpoint with the request's field as the body, and
 * turns the returned field matches into a MatchFieldResponse. The base runner calls
 * creatRequestUrl and createPayload for each page, getResponse to pull the match list out of each
 * reply, and getResult once to flatten all pages. No next-page token is overridden, so the base
 * loop stops after the first reply.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;
import com.vallalor.maestro.vizportal.restApi.v34.FieldMatchListType;
import com.vallalor.maestro.vizportal.restApi.v34.ObjectFactory;
import com.vallalor.maestro.vizportal.restApi.v34.TsRequest;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.restApi.v34.types.FieldMatchModel;
import com.vallalor.maestro.vizportal.restApi.v34.types.FieldModel;
import com.vallalor.semantics.api.contract.matchService.FieldMatch;
import com.vallalor.semantics.api.contract.matchService.MatchFieldRequest;
import com.vallalor.semantics.api.contract.matchService.MatchFieldResponse;

import jakarta.ws.rs.core.UriBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MatchFieldApiRunner extends RemoteSemanticServiceApiRunnerImpl<MatchFieldRequest, MatchFieldResponse, FieldMatchListType>
{
	/**
	 * Supplies the TsRequest body object used in createPayload.
	 */
	private final ObjectFactory objectFactory;

	public MatchFieldApiRunner(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, ObjectFactory objectFactory,
							   VizportalAuthInfo authInfo)
	{
		super(vizportalRestApiHttpRequestHandler, authInfo, HttpVerb.POST);
		this.objectFactory = objectFactory;
	}

	/**
	 * The build call fills the {siteId} template from the auth info's site id. The page token is
	 * ignored because this call is fetched in a single reply.
	 */
	protected String creatRequestUrl(MatchFieldRequest request, String pageToken)
	{
		final UriBuilder builder = VizportalRestApiClientV34.getApiUriBuilder(authInfo.getInternalServerHost())
				.path("sites/{siteId}/ontologies:match-field");

		// Both include flags are added only when fieldMatchIncludes is set; when it is null the
		// URL carries no query string.
		if (request.fieldMatchIncludes != null)
		{
			builder.queryParam("includeFieldConcepts", request.fieldMatchIncludes.includeFieldConcepts);
			builder.queryParam("includeValueMatches", request.fieldMatchIncludes.includeValueMatches);
		}

		return builder.build(this.authInfo.getSiteLuid()).toString();
	}

	protected TsRequest createPayload(MatchFieldRequest request, String nextPageToken)
	{
		final TsRequest requestPayload = objectFactory.createTsRequest();
		requestPayload.setField(FieldModel.toFieldType(request.field));
		return requestPayload;
	}

	@Override
	protected FieldMatchListType getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo)
	{
		// Only the field-match list of the unmarshalled reply is kept as this page's value.
		return responseInfo.getUnmarshalledResponse().getFieldMatches();
	}

	@Override
	protected MatchFieldResponse getResult(List<FieldMatchListType> responses)
	{
		// Concatenates the converted matches of every page in page order. With the single page the
		// base loop collects, this is just that reply's list converted.
		final List<FieldMatch> ret = new ArrayList<>();
		for (FieldMatchListType fieldMatchListType : responses)
		{
			List<FieldMatch> matches = fieldMatchListType.getFieldMatch().stream().map(f -> FieldMatchModel.toFieldMatch(f)).collect(Collectors.toList());
			ret.addAll(matches);
		}
		return new MatchFieldResponse(ret);
	}
}

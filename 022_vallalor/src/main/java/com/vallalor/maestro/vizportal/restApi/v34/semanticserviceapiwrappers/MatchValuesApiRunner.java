/*
 * Matches a list of distinct values against a data role (field concept) on the server. Large value
 * lists are split into batches of at most 4000, which the base runner sends in parallel. Before
 * each attempt, beforeRequest waits for the field concept to finish indexing and records its
 * version in the inherited fieldConceptStartVersion. After the batches are merged, checkResponse
 * compares the concept against that version, and a false answer makes the base runner try again,
 * up to three attempts. Each batch's matches are converted in getResult, and batches are merged
 * with a match-count-weighted average weight.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.google.common.collect.Lists;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;
import com.vallalor.maestro.vizportal.restApi.v34.MatchValuesResultType;
import com.vallalor.maestro.vizportal.restApi.v34.ObjectFactory;
import com.vallalor.maestro.vizportal.restApi.v34.TsRequest;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.restApi.v34.types.DistinctValueModel;
import com.vallalor.maestro.vizportal.restApi.v34.types.ValueMatchModel;
import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.matchService.ValueMatch;

import jakarta.ws.rs.core.UriBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MatchValuesApiRunner extends RemoteSemanticServiceApiRunnerImpl<MatchValuesRequest, MatchValuesResponse, MatchValuesResultType>
{
	private final ObjectFactory objectFactory;
	/**
	 * Upper bound on distinct values per sub-request; getSubRequests slices the input at multiples
	 * of this size.
	 */
	private static final int RequestBatchSize = 4000;

	public MatchValuesApiRunner(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, ObjectFactory objectFactory,
								VizportalAuthInfo authInfo)
	{
		super(vizportalRestApiHttpRequestHandler, authInfo, HttpVerb.POST);
		this.objectFactory = objectFactory;
	}

	protected String creatRequestUrl(MatchValuesRequest request, String pageToken)
	{
		// The key taken from the field concept URI is put straight into the path, so it is not a
		// template variable that the build call fills.
		String fieldConceptKey = Utils.getFieldConceptKeyFromUri(request.fieldConceptUri);
		final UriBuilder builder = VizportalRestApiClientV34.getApiUriBuilder(authInfo.getInternalServerHost())
				.path("sites/{siteId}/dataRoles/" + fieldConceptKey + ":match-values");
		// includeValueConcepts is nested: it is added only when both the outer includes object and
		// its valueMatchIncludes are non-null.
		if (request.matchValuesResponseIncludes != null)
		{
			builder.queryParam("includeValueMatches", request.matchValuesResponseIncludes.includeValueMatches);
			if (request.matchValuesResponseIncludes.valueMatchIncludes != null)
			{
				builder.queryParam("includeValueConcepts", request.matchValuesResponseIncludes.valueMatchIncludes.includeValueConcepts);
			}
		}
		return builder.build(this.authInfo.getSiteLuid()).toString();
	}

	protected TsRequest createPayload(MatchValuesRequest request, String nextPageToken)
	{
		final TsRequest requestPayload = objectFactory.createTsRequest();
		requestPayload.setDistinctValues(DistinctValueModel.toDistinctValueListType(request.distinctValues));
		return requestPayload;
	}

	@Override
	protected MatchValuesResultType getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo)
	{
		return responseInfo.getUnmarshalledResponse().getValueMatches();
	}

	@Override
	protected MatchValuesResponse getResult(List<MatchValuesResultType> responses)
	{
		List<ValueMatch> valueMatches = new ArrayList<>();
		for (MatchValuesResultType matchValuesResultType: responses)
		{
			List<ValueMatch> matches = matchValuesResultType.getValueMatches().stream().map(m -> ValueMatchModel.toValueMatch(m)).collect(Collectors.toList());
			valueMatches.addAll(matches);
		}

		// Every per-batch result carries a fixed average weight of 1.0, so the weighted merge
		// yields 1.0 whenever there is at least one match, and 0.0 otherwise.
		return new MatchValuesResponse(1.0, valueMatches);
	}

	@Override
	protected List<MatchValuesRequest> getSubRequests(MatchValuesRequest request)
	{
		// Ceiling division: 9000 values give 9000/4000 = 2, plus one for the 1000 left over, so 3
		// batches covering [0,4000), [4000,8000) and [8000,9000).
		final int totalSize = request.distinctValues.size();
		int subRequestCount = totalSize / RequestBatchSize;
		if (totalSize % RequestBatchSize != 0)
		{
			++subRequestCount;
		}

		// A single batch reuses the original request object. An empty value list gives a count of
		// 0, which skips both this branch and the loop, so an empty sub-request list is returned.
		if (subRequestCount == 1)
		{
			return Lists.newArrayList(request);
		}

		List<MatchValuesRequest> ret = new ArrayList<>();
		for (int i = 0; i < subRequestCount; ++i)
		{
			final int start = i * RequestBatchSize;
			// The last batch ends at totalSize to take the remainder; every other batch ends on
			// the next batch boundary.
			final int end = i == subRequestCount - 1 ? totalSize : (i + 1) * RequestBatchSize;
			// Each sub-request keeps the original's field concept URI, includes and auth info, so
			// all batches hit the same endpoint with the same flags.
			MatchValuesRequest subRequest = new MatchValuesRequest(
					request.distinctValues.subList(start, end),
					request.fieldConceptUri,
					request.matchValuesResponseIncludes,
					request.getAuthInfo());

			ret.add(subRequest);
		}
		return ret;
	}

	@Override
	protected MatchValuesResponse mergeSubRequestResults(List<MatchValuesResponse> subResults)
	{
		List<ValueMatch> valueMatches = new ArrayList<>();
		double sumAverageMatchWeight = 0.0;

		for (MatchValuesResponse subResult: subResults)
		{
			// Averages are weighted by match count: batches with weight 0.8 over 10 matches and
			// 0.5 over 30 matches give (8 + 15) / 40 = 0.575.
			sumAverageMatchWeight += subResult.averageMatchWeight * subResult.matches.size();
			valueMatches.addAll(subResult.matches);
		}

		return new MatchValuesResponse(
				valueMatches.size() > 0 ? sumAverageMatchWeight / valueMatches.size() : 0.0,
				valueMatches);
	}

	@Override
	protected long getRetryCount()
	{
		// Three attempts; the base run retries both when a batch fails and when checkResponse
		// returns false.
		return 3;
	}

	@Override
	protected void beforeRequest(MatchValuesRequest request)
	{
		String fieldConceptUriToVerify = request.fieldConceptUri;
		if (fieldConceptUriToVerify != null)
		{
			// The version is stored in the inherited field so that checkResponse can compare
			// against it after the batches complete.
			fieldConceptStartVersion = waitUntilFieldConceptIsReady(fieldConceptUriToVerify, API_TIMEOUT);
			// If the concept has an error status or is not ready within API_TIMEOUT, the attempt
			// ends here before any batch is sent. run does not catch exceptions thrown from
			// beforeRequest.
			if (fieldConceptStartVersion == Utils.WRONG_FIELD_CONCEPT_VERSION)
			{
				throw new RuntimeException(String.format("Field concept %s is not ready to use", fieldConceptUriToVerify));
			}
		}
	}

	@Override
	protected boolean checkResponse(MatchValuesResponse response, MatchValuesRequest request)
	{
		String fieldConceptUriToVerify = request.fieldConceptUri;
		if (fieldConceptUriToVerify != null)
		{
			// A false result makes run discard the merged result and start another attempt, or
			// throw its timeout exception after the last one.
			return Utils.hasMatchingFieldConcept(fieldConceptUriToVerify, fieldConceptStartVersion, vizportalRestApiHttpRequestHandler, authInfo);
		}
		// Without a field concept URI there is nothing to compare, so any merged result is
		// accepted.
		return true;
	}
}

/*
 * Runs a semantic-service call against the server's REST API. A request is split into
 * sub-requests, and each one is sent page by page on a fresh ForkJoinPool; the per-page replies
 * are converted into a result, then the results are merged and checked. Subclasses supply the URL,
 * the reply extraction and the conversion, and may override the payload, paging, splitting,
 * merging, the retry count, and the hooks beforeRequest and checkResponse, which run once per
 * attempt around the parallel work. After a failed attempt, run sleeps 300 ms and halves the
 * parallelism before retrying. Helper methods poll a field concept's indexing status until it is
 * ready or its version changes.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.vallalor.maestro.vizportal.SemanticServiceVizportalRestApiClient;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;
import com.vallalor.maestro.vizportal.restApi.v34.TsRequest;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConceptFilter;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;
import com.vallalor.semantics.service.SemanticServiceApiRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

public abstract class RemoteSemanticServiceApiRunnerImpl<I, R, P> implements SemanticServiceApiRunner<I, R>
{
	// timeout for waiting until a field concept is ready
	protected static long API_TIMEOUT = 5000;

	protected final VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler;
	protected final VizportalAuthInfo authInfo;
	protected final HttpVerb httpVerb;
	/**
	 * Subclasses write this in beforeRequest and read it in checkResponse within the same attempt.
	 * It is a plain instance field, set again on each attempt.
	 */
	protected long fieldConceptStartVersion = Utils.WRONG_FIELD_CONCEPT_VERSION;
	private static final Logger logger = LoggerFactory.getLogger(RemoteSemanticServiceApiRunnerImpl.class);
	/**
	 * Starting pool size for sub-requests. Each failed attempt halves it, with a floor of 1 (16,
	 * 8, 4, ...).
	 */
	private static final int DEGREE_OF_PARALLELISM = 16;

	public RemoteSemanticServiceApiRunnerImpl(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, VizportalAuthInfo authInfo, HttpVerb httpVerb)
	{
		this.vizportalRestApiHttpRequestHandler = vizportalRestApiHttpRequestHandler;
		this.authInfo = authInfo;
		this.httpVerb = httpVerb;
	}

	protected abstract String creatRequestUrl(I request, String nextPageToken);

	/**
	 * By default no body is sent, for calls that need only the URL.
	 */
	protected TsRequest createPayload(I request, String nextPageToken)
	{
		return null;
	}

	protected String getNextPageToken(P response)
	{
		return null;
	}

	/**
	 * By default paging stops as soon as a reply gives no next-page token, either null or empty.
	 * Subclasses can also stop on the page count passed in.
	 */
	protected boolean requestComplete(I request, String nextPageToken, int pagesComplete)
	{
		return nextPageToken == null || nextPageToken.isEmpty();
	}

	protected abstract P getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo);

	protected abstract R getResult(List<P> responses);

	/**
	 * One attempt by default, so any failure or rejected check ends run with an exception.
	 */
	protected long getRetryCount() {return 1;}

	protected void beforeRequest(I request) {}

	protected boolean checkResponse(R response, I request)
	{
		return true;
	}

	public VizportalAuthInfo getAuthInfo() {
		return authInfo;
	}

	protected List<I> getSubRequests(I request)
	{
		return Lists.newArrayList(request);
	}

	/**
	 * This default pairs with the default getSubRequests, which yields exactly one sub-request. A
	 * subclass that splits requests must override this too, or the precondition throws
	 * IllegalArgumentException.
	 */
	protected R mergeSubRequestResults(List<R> subResults)
	{
		Preconditions.checkArgument(subResults != null && subResults.size() == 1);
		return subResults.get(0);
	}

	private R runSingleRequest(I request)
	{
		final List<P> responses = new ArrayList<>();
		try
		{
			// A null token marks the first page for creatRequestUrl and createPayload.
			String nextPageToken = null;
			while (true)
			{
				String requestUrl = creatRequestUrl(request, nextPageToken);
				TsRequest payload = createPayload(request, nextPageToken);

				final VizportalRestApiResponseInfo<TsResponse> responseInfo = this.vizportalRestApiHttpRequestHandler.sendHttpRequest(
						httpVerb,
						requestUrl,
						this.authInfo.getWorkgroupSessionId(),
						payload);

				// An invalid reply is raised here as a RuntimeException, which inside the pool
				// fails the whole attempt in run.
				if (responseInfo.isInvalid())
				{
					throw new RuntimeException("Exception while calling api " + getClass().getSimpleName());
				}

				final P response = getResponse(responseInfo);
				responses.add(response);
				// Pages accumulate in order. The loop ends only when requestComplete says so, so a
				// subclass that keeps returning tokens keeps the loop running.
				nextPageToken = getNextPageToken(response);

				if (requestComplete(request, nextPageToken, responses.size()))
				{
					break;
				}
			}
		}
		catch (HttpServerErrorException | IllegalArgumentException | HttpClientErrorException ex)
		{
			// Spring HTTP errors and IllegalArgumentException are wrapped with the runner's class
			// name, so the failure names the call that made it.
			throw new RuntimeException("Exception while calling api " + getClass().getSimpleName(), ex);
		}

		return getResult(responses);
	}

	public R run(I request)
	{
		// dop is kept across attempts, so each retry gets a smaller pool.
		int dop = DEGREE_OF_PARALLELISM;
		for (int retry = 0; retry < getRetryCount(); ++retry)
		{
			// The hook runs before splitting on every attempt, so a subclass can refresh state
			// such as the field concept version.
			beforeRequest(request);
			final List<I> subRequests = getSubRequests(request);
			// A fresh pool per attempt limits the parallel stream to dop threads, because a
			// parallel stream started from a task inside a ForkJoinPool runs its work in that
			// pool.
			ForkJoinPool forkJoinPool = new ForkJoinPool(dop);
			List<R> subResults = null;
			try
			{
				// get blocks until all sub-requests finish. An exception from any one of them
				// fails the whole attempt and throws away the sub-results already finished.
				subResults = forkJoinPool.submit(() -> subRequests.parallelStream().
						map(r -> runSingleRequest(r)).collect(Collectors.toList())).get();
			} catch (Exception ex)
			{
				// Every attempt except the last waits 300 ms and halves the pool. With 3 attempts,
				// the first and second failures lead to retries at 8 and then 4 threads.
				if (retry < getRetryCount() - 1)
				{
					try {
						TimeUnit.MILLISECONDS.sleep(300);
					} catch (InterruptedException e) {
						// Restores the interrupt flag before aborting, so callers can still see
						// the interruption.
						Thread.currentThread().interrupt();
						throw new RuntimeException(e);
					}
					dop = Math.max(1, dop / 2);
					continue;
				}
				else
				{
					// The cause is the exception thrown inside the pool, taken out of the
					// ExecutionException that get throws.
					throw new RuntimeException(ex.getCause());
				}
			}
			finally
			{
				// The pool is shut down on every path (success, retry or throw), so each attempt's
				// threads are released.
				forkJoinPool.shutdown();
			}

			R response = mergeSubRequestResults(subResults);
			// A rejected check starts another attempt directly, without the sleep or the drop in
			// parallelism that follows an exception.
			if (this.checkResponse(response, request))
			{
				return response;
			}
		}
		// Reached only when every attempt completed but was rejected by checkResponse.
		throw new RuntimeException("Timeout while calling api " + getClass().getSimpleName());
	}

	/**
	 * Wait until field concept status is changed to either completed or error, or timeout exceeded
	 * @param fieldConceptUriToVerify the field concept uri to verify
	 * @param timeout timeout
	 * @return field concept version in case it is ready, Utils.WRONG_FIELD_CONCEPT_VERSION otherwise
	 */
	protected long waitUntilFieldConceptIsReady(String fieldConceptUriToVerify, long timeout)
	{
		if (fieldConceptUriToVerify == null)
		{
			return Utils.WRONG_FIELD_CONCEPT_VERSION;
		}

		try
		{
			long start = System.currentTimeMillis();
			do
			{
				IndexingStatusApiRunner.IndexingStatus indexingStatus = Utils.getFieldConceptStatus(fieldConceptUriToVerify, vizportalRestApiHttpRequestHandler, authInfo);
				// A missing status or an error status ends polling at once with the wrong-version
				// marker.
				if (indexingStatus == null || indexingStatus.hasError())
				{
					break;
				}

				if (indexingStatus.isIndexingComplete())
				{
					return indexingStatus.getIndexVersion();
				}

				// Polls every 300 ms. The timeout is checked after the sleep, so the wait can run
				// up to one sleep plus one status call past the timeout.
				TimeUnit.MILLISECONDS.sleep(300);
			}
			while (System.currentTimeMillis() - start <= timeout);
		}
		catch (Exception ex) {}
		// Any exception, including an interrupted sleep, also falls through to this marker.
		return Utils.WRONG_FIELD_CONCEPT_VERSION;
	}

	/**
	 * Waits until the concept appears in the list and its indexed version differs from the old
	 * one, or until the timeout passes. It only logs and never throws for a timeout.
	 */
	protected void waitUntilFieldConceptVersionChange(SemanticServiceVizportalRestApiClient semanticService, String fieldConceptUriToVerify, long fieldConceptOldVersion, long timeout)
	{
		if (fieldConceptUriToVerify == null)
		{
			return;
		}

		FieldConceptFilter filter = new FieldConceptFilter(
				null,
				null,
				null,
				ImmutableList.of(fieldConceptUriToVerify),
				null);
		ListFieldConceptsRequest listFieldConceptsRequest = new ListFieldConceptsRequest(filter, 1L, authInfo);

		ListFieldConceptsResponse listFieldConceptsResponse = null;

		final long start = System.currentTimeMillis();
		long delay = 200; // 200ms
		while (true)
		{
			try
			{
				// The list call is repeated until it returns a non-null response, which is then
				// reused; later loops only re-read the version.
				if (listFieldConceptsResponse == null)
				{
					listFieldConceptsResponse = semanticService.listFieldConcepts(listFieldConceptsRequest);
				}

				if (listFieldConceptsResponse != null && !listFieldConceptsResponse.fieldConcepts.isEmpty())
				{
					long fieldConceptCurrentVersion = getFieldConceptVersion(fieldConceptUriToVerify);
					// An old version equal to the wrong-version marker counts as changed, so a
					// concept with no known prior version stops the wait as soon as it is listed.
					if (fieldConceptCurrentVersion != fieldConceptOldVersion || fieldConceptOldVersion == Utils.WRONG_FIELD_CONCEPT_VERSION)
					{
						logger.info(String.format("Data role %s change from verison %s to %s in %s milliseconds after publish",
								fieldConceptUriToVerify,
								fieldConceptOldVersion,
								fieldConceptCurrentVersion,
								System.currentTimeMillis() - start));

						break;
					}
				}
			}
			catch (Exception ignored)
			{
			}

			if (System.currentTimeMillis() - start > timeout)
			{
				logger.info(String.format("Data role %s is not ready in %s milliseconds after publish",
						fieldConceptUriToVerify,
						System.currentTimeMillis() - start));
				break;
			}

			try
			{
				TimeUnit.MILLISECONDS.sleep(delay);
				// Exponential backoff: the gaps grow 200, 400, 800, 1600, 3200 ms, so a 5000 ms
				// timeout allows only a handful of polls.
				delay = delay * 2;
			}
			catch (InterruptedException ex)
			{
				logger.info(String.format("Skip waiting for data role %s %s milliseconds after publish",
						fieldConceptUriToVerify,
						System.currentTimeMillis() - start));
				break;
			}
		}
	}

	/**
	 * Returns the indexed version, or the wrong-version marker when the status is missing or the
	 * lookup throws.
	 */
	protected long getFieldConceptVersion(String fieldConceptUriToVerify)
	{
		try
		{
			IndexingStatusApiRunner.IndexingStatus indexingStatus = Utils.getFieldConceptStatus(fieldConceptUriToVerify, vizportalRestApiHttpRequestHandler, authInfo);
			if (indexingStatus != null)
			{
				return indexingStatus.getIndexVersion();
			}
		}
		catch (Exception ex)
		{
		}
		return Utils.WRONG_FIELD_CONCEPT_VERSION;
	}
}

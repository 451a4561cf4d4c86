/*
 * Declares the operations for publishing flow output to a Data Cloud ingest API. These cover
 * getting a Salesforce access token and a Data Cloud JWT, creating an ingest job, uploading CSV
 * data whole or in chunks, setting the job to a closed or aborted state, and checking whether it
 * has finished. Calls on an existing job take its id as a string, so a caller holds the id between
 * calls. Five of the nine methods declare URISyntaxException, IOException and LoomException.
 */
package com.vallalor.loom.dataCloud.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.dataCloud.models.DataCloudAccessToken;
import com.vallalor.loom.dataCloud.models.DataCloudIngestJob;
import com.vallalor.loom.exceptions.backend.dataCloud.SalesforceAuthenticationException;
import com.vallalor.loom.lang.api.publishmodel.dataCloud.PublishToDataCloudModel;

import java.io.IOException;
import java.net.URISyntaxException;

public interface DataCloudIntergrationService {

    /**
     * Declares only LoomException, unlike the job calls.
     */
    String getDataSpace(FlowEditSession flowEditSession, String requestUrl) throws LoomException;

    boolean uploadCsvToDataCloud(PublishToDataCloudModel publishToDataCloudModel, String accessToken, FlowEditSession flowEditSession) throws URISyntaxException, IOException, LoomException;

    DataCloudIngestJob createDataCloudIngestJob(PublishToDataCloudModel publishToDataCloudModel, String accessToken) throws URISyntaxException, IOException, LoomException;

    /**
     * Takes a prepared request body and a job id but, unlike the other job calls, no access token.
     */
    boolean uploadDataToDataCloud(PublishToDataCloudModel publishToDataCloudModel, String requestBody, String jobId) throws URISyntaxException, IOException, LoomException;

    /**
     * DataCloudIntegrationUtils defines DATA_CLOUD_JOB_STATE_CLOSE and DATA_CLOUD_JOB_STATE_ABORT
     * as job state strings.
     */
    boolean closeOrAbortDataCloudIngestJob(PublishToDataCloudModel publishToDataCloudModel, String accessToken, String jobId, String toBeSetState) throws URISyntaxException, IOException, LoomException;

    DataCloudAccessToken getDataCloudJwt(PublishToDataCloudModel publishToDataCloudModel, String requestUrl, FlowEditSession flowEditSession) throws URISyntaxException, JsonProcessingException, LoomException;

    boolean isDataCloudIngestJobComplete(PublishToDataCloudModel publishToDataCloudModel, String accessToken, String jobId) throws URISyntaxException, LoomException;

    /**
     * Failures here surface only as SalesforceAuthenticationException, not LoomException.
     */
    String getSalesforceAccessToken(PublishToDataCloudModel publishToDataCloudModel, FlowEditSession flowEditSession) throws SalesforceAuthenticationException;

    boolean uploadCsvToDataCloudInChunks(PublishToDataCloudModel publishToDataCloudModel, String accessToken, String jobId, FlowEditSession flowEditSession) throws URISyntaxException, IOException, LoomException;

}

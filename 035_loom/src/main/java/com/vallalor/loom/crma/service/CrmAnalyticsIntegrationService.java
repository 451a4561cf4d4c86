package com.vallalor.loom.crma.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.crma.models.CrmaAnalyticsData;
import com.vallalor.loom.crma.models.Datasets;
import com.vallalor.loom.crma.models.Folders;
import com.vallalor.loom.exceptions.backend.crma.CrmAnalyticsAuthenticationException;
import com.vallalor.loom.lang.api.publishmodel.crma.PublishToCrmAnalyticsModel;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.vallalor.loom.salesforce.security.model.SalesforceCredentials;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Publishing uses getInsightsExternalDataId first, because uploadDataInParts, processData and
 * isUploadCompleted all take the externalDataId it returns. uploadCsv takes the access token and
 * session directly. The step methods receive only the instance URL and the model.
 */
public interface CrmAnalyticsIntegrationService
{

  /**
   * Uploads the Data to Analytics
   *
   * @param csvFile The CSV file to be published to Analytics
   * @param instanceUrl The URL of the Analytics server to upload the CSV to.
   * @param publishToAnalyticsModel The model containing the properties of the Analytics
   *                                  dataset to create.
   * @return True if data is successfully uploaded to Analytics, False otherwise
   * @throws URISyntaxException
   * @throws IOException
   */
  boolean uploadCsv(File csvFile, String instanceUrl, PublishToCrmAnalyticsModel publishToAnalyticsModel, String accessToken, FlowEditSession flowEditSession) throws LoomException, URISyntaxException, IOException;

  /**
   * Creates an empty InsightsExternalData object and gets its ID for follow-up API calls
   *
   * @param metadataJson the metadata JSON
   * @param instanceUrl The URL of the Analytics server to upload the CSV to.
   * @param publishToAnalyticsModel The model containing the properties of the Analytics
   *                                  dataset to create.
   * @return The ID of the created external data object
   * @throws URISyntaxException
   * @throws LoomException
   * @throws IOException
   */
  String getInsightsExternalDataId(byte[] metadataJson, String instanceUrl, PublishToCrmAnalyticsModel publishToAnalyticsModel)
      throws URISyntaxException, LoomException, IOException;

  /**
   * Upload data to Salesforce analytic using the CSV file
   *
   * @param csvFile file containing the data
   * @param instanceUrl Salesforce base URL
   * @param externalDataId Id of the external data object
   * @throws IOException
   * @throws URISyntaxException
   */
  void uploadDataInParts(File csvFile,
      String instanceUrl,
      String externalDataId,
      PublishToCrmAnalyticsModel publishToAnalyticsModel,
      FlowEditSession flowEditSession)
      throws IOException, URISyntaxException, LoomException;

  /**
   * Kicks off the processing for the external data associated with given External Data Id
   *
   * @param instanceUrl Salesforce base URL
   * @param externalDataId Id of the external data object
   * @param publishToAnalyticsModel The model containing the properties of the Analytics
   *                                  dataset to create.
   * @throws URISyntaxException
   * @throws JsonProcessingException
   */
  void processData(String instanceUrl, String externalDataId, PublishToCrmAnalyticsModel publishToAnalyticsModel)
      throws URISyntaxException, JsonProcessingException, LoomException;

  /**
   * Checks if the job has been completed.
   *
   * @param instanceUrl The URL of the Analytics server to upload the CSV to.
   * @param externalDataId the Id of insight external data that was used to start the process
   * @param publishToAnalyticsModel The model containing the properties of the Analytics
   *                                  dataset to create.
   * @return true if the job has been sucessfully uploaded and processed, false otherwise
   * @throws URISyntaxException
   * @throws LoomException
   */
  boolean isUploadCompleted(String instanceUrl, String externalDataId, PublishToCrmAnalyticsModel publishToAnalyticsModel)
      throws URISyntaxException, LoomException;

  /**
   * Folder and dataset lookups are keyed by a connection key and a token-type string rather than a
   * raw token. getDatasetsForFolder limits the result to one folderId.
   */
  Folders getAllFolders(SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession, String crmaTokenType)
      throws URISyntaxException, LoomException;

  Datasets getDatasetsForFolder(SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession, String crmaTokenType, String folderId)
      throws URISyntaxException, LoomException;

  /**
   * connectedAppSecret comes before consumerKey. Both are Strings, so swapping them compiles and
   * sends the wrong values. Failures are reported as CrmAnalyticsAuthenticationException, not as
   * LoomException.
   */
  String getCrmAnalyticsAccessToken(String connectedAppSecret, String consumerKey, String username, String password, FlowEditSession flowEditSession) throws CrmAnalyticsAuthenticationException;

  /**
   * The return type is a boxed Boolean, which allows null, so callers that unbox it must account
   * for that case.
   */
  Boolean isExistingDataset(CrmaAnalyticsData crmaAnalyticsData) throws URISyntaxException, LoomException;

  SalesforceCredentials getCrmAnalyticsCredentials(SalesforceConnectionKey salesforceConnectionKey, FlowEditSession flowEditSession) throws CrmAnalyticsAuthenticationException;
}

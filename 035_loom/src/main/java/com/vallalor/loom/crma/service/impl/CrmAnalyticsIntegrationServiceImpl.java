/*
 * Builds and sends CRM Analytics REST requests and holds no state between calls other than the
 * injected credentials provider and RestTemplate. A publish runs uploadCsv, which calls
 * getInsightsExternalDataId, uploadDataInParts and processData in that order, and the last two
 * need the id that the first returns. Completion is read separately through isUploadCompleted,
 * which a caller polls until it returns true or throws. Browsing folders and datasets and checking
 * whether a dataset exists are single GET requests. All requests to the instance go through
 * call(), which attaches the bearer token, parses the JSON answer and maps HTTP error statuses to
 * the CRM Analytics exceptions; the password sign-in posts to its own endpoint.
 */
package com.vallalor.loom.crma.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.crma.models.CrmAnalyticsMetadataJsonFileFormat;
import com.vallalor.loom.crma.models.CrmAnalyticsMetadataJsonFormat;
import com.vallalor.loom.crma.models.CrmAnalyticsMetadataJsonObjectFields;
import com.vallalor.loom.crma.models.CrmAnalyticsMetadataJsonObjects;
import com.vallalor.loom.crma.models.CrmaAnalyticsData;
import com.vallalor.loom.crma.models.Datasets;
import com.vallalor.loom.crma.models.FieldType;
import com.vallalor.loom.crma.models.Folders;
import com.vallalor.loom.crma.service.CrmAnalyticsIntegrationService;
import com.vallalor.loom.crma.utils.CrmAnalyticsIntegrationUtils;
import com.vallalor.loom.exceptions.backend.crma.CrmAnalyticsAuthenticationException;
import com.vallalor.loom.exceptions.backend.crma.CrmAnalyticsBadRequestException;
import com.vallalor.loom.exceptions.backend.crma.CrmAnalyticsIntegrationNullOrEmptyResponseException;
import com.vallalor.loom.exceptions.backend.crma.CrmAnalyticsNotFoundException;
import com.vallalor.loom.exceptions.backend.crma.CrmAnalyticsUploadDataFailedException;
import com.vallalor.loom.lang.api.publishmodel.crma.InsightsExternalDataPartModel;
import com.vallalor.loom.lang.api.publishmodel.crma.PublishToCrmAnalyticsModel;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsProvider;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.vallalor.loom.salesforce.security.model.SalesforceCredentials;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Publishes flow outputs to CRM Analytics and browses its folders and datasets through the
 * Salesforce REST API: an upload creates an external data object (format, dataset, folder and the
 * metadata of the CSV's columns), sends the CSV in base64 parts of at most PART_SIZE bytes, asks
 * for it to be processed and then polls its status. Calls are authorized with the signed-in
 * user's access token, taken from the credentials provider for the connection.
 */
public class CrmAnalyticsIntegrationServiceImpl implements CrmAnalyticsIntegrationService {
  static final String API_PATH = "/services/data/v58.0";
  /** The system property naming the OAuth token endpoint of the password sign-in. */
  static final String LOGIN_URL_PROPERTY = "maestro.crma.login_url";
  /**
   * Raw bytes read per part: 10 × 1024 × 1024 = 10,485,760. Base64 turns a full part into 4 ×
   * ceil(10,485,760 / 3) = 13,981,016 characters in the request body.
   */
  static final int PART_SIZE = 10 * 1024 * 1024;
  private static final String BUNDLE = "loomLangResourceBundle";
  /**
   * Shared by all calls and only read after construction, so concurrent requests can use it.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final SalesforceCredentialsProvider credentialsProvider;
  private final RestTemplate restTemplate;

  public CrmAnalyticsIntegrationServiceImpl(SalesforceCredentialsProvider credentialsProvider, RestTemplate restTemplate) {
    this.credentialsProvider = credentialsProvider;
    this.restTemplate = restTemplate;
  }

  /**
   * The steps run in a fixed order because the external data id from the creation request
   * addresses both the part uploads and the process request. Processing is requested only after
   * every part has been sent. The method returns true once processing is requested, not when
   * processing finishes, and an exception at any step skips the steps after it.
   */
  @Override
  public boolean uploadCsv(File csvFile, String instanceUrl, PublishToCrmAnalyticsModel model, String accessToken,
                           FlowEditSession flowEditSession) throws LoomException, URISyntaxException, IOException {
    byte[] metadataJson = MAPPER.writeValueAsBytes(metadataOf(csvFile, model.getDatasetName()));
    // A token already on the model takes precedence. Otherwise a new model carrying accessToken is
    // built, so the caller's model object is not changed.
    PublishToCrmAnalyticsModel authorized = model.getAccessToken() != null ? model : withToken(model, accessToken);
    String externalDataId = getInsightsExternalDataId(metadataJson, instanceUrl, authorized);
    uploadDataInParts(csvFile, instanceUrl, externalDataId, authorized, flowEditSession);
    processData(instanceUrl, externalDataId, authorized);
    return true;
  }

  private static PublishToCrmAnalyticsModel withToken(PublishToCrmAnalyticsModel model, String accessToken) {
    return new PublishToCrmAnalyticsModel(accessToken, model.getConnectionId(), model.getInstanceUrl(),
        model.getUserName(), model.getFolderName(), model.getDatasetName(), model.getLocalTempFilePath());
  }

  /** The metadata of the CSV: one text column per header field. */
  private static CrmAnalyticsMetadataJsonFormat metadataOf(File csvFile, String datasetName) throws IOException {
    // Only the first line is read, and the reader is closed before the metadata is built.
    String header;
    try (BufferedReader reader = Files.newBufferedReader(csvFile.toPath(), StandardCharsets.UTF_8)) {
      header = reader.readLine();
    }
    // An empty file gives a null header and therefore no columns. The limit -1 keeps trailing
    // empty fields, so "a,b," yields three names: a, b and an empty one.
    String[] names = header == null ? new String[0] : header.split(",", -1);
    // Double-quote characters are removed, so a header field written as "id" becomes id. Each
    // column is declared TEXT whatever its data holds, and the cleaned name is passed as the first
    // three constructor arguments.
    CrmAnalyticsMetadataJsonObjectFields[] fields = Arrays.stream(names)
        .map(name -> name.replace("\"", ""))
        .map(name -> new CrmAnalyticsMetadataJsonObjectFields(name, name, name, FieldType.TEXT.toString(),
            null, null, null, null, null))
        .toArray(CrmAnalyticsMetadataJsonObjectFields[]::new);
    // The whole file is described as one object, with the dataset name passed as its first three
    // arguments.
    return new CrmAnalyticsMetadataJsonFormat(new CrmAnalyticsMetadataJsonFileFormat(),
        new CrmAnalyticsMetadataJsonObjects[] {
            new CrmAnalyticsMetadataJsonObjects(datasetName, datasetName, datasetName, fields)});
  }

  @Override
  public String getInsightsExternalDataId(byte[] metadataJson, String instanceUrl, PublishToCrmAnalyticsModel model)
      throws URISyntaxException, LoomException, IOException {
    // The metadata JSON is base64-encoded and placed in the creation request body, which is built
    // from the model.
    String body = CrmAnalyticsIntegrationUtils.getRequestJson(
        CrmAnalyticsIntegrationUtils.populatePublishToCrmAnalyticsRequestModel(model,
            Base64.getEncoder().encodeToString(metadataJson)));
    JsonNode response = call(HttpMethod.POST, instanceUrl + API_PATH + "/sobjects/InsightsExternalData", body,
        model.getAccessToken(), instanceUrl);
    // When the answer has no id, for example an empty body that call() turned into an empty
    // object, path("id").asText() returns an empty string instead of throwing.
    return response.path("id").asText();
  }

  @Override
  public void uploadDataInParts(File csvFile, String instanceUrl, String externalDataId,
                                PublishToCrmAnalyticsModel model, FlowEditSession flowEditSession)
      throws IOException, URISyntaxException, LoomException {
    // Parts are cut by byte count, not at line boundaries. readNBytes returns a short part only at
    // the end of the file, and an empty array once the file is exhausted, which ends the loop. A
    // 25 MiB file gives parts 1 and 2 of 10 MiB and part 3 of 5 MiB; an empty file sends no part.
    // Part numbers start at 1 and follow file order.
    try (InputStream input = Files.newInputStream(csvFile.toPath())) {
      byte[] part;
      int partNumber = 1;
      while ((part = input.readNBytes(PART_SIZE)).length > 0) {
        InsightsExternalDataPartModel partModel = new InsightsExternalDataPartModel();
        partModel.setInsightsExternalDataId(externalDataId);
        partModel.setPartNumber(partNumber++);
        partModel.setEncodedDataFile(Base64.getEncoder().encodeToString(part));
        call(HttpMethod.POST, instanceUrl + API_PATH + "/sobjects/InsightsExternalDataPart",
            CrmAnalyticsIntegrationUtils.getRequestJson(partModel), model.getAccessToken(), instanceUrl);
      }
    }
  }

  @Override
  public void processData(String instanceUrl, String externalDataId, PublishToCrmAnalyticsModel model)
      throws URISyntaxException, JsonProcessingException, LoomException {
    // The PATCH that sets Action to Process starts processing of the parts sent so far; its
    // response body is ignored.
    call(HttpMethod.PATCH, instanceUrl + API_PATH + "/sobjects/InsightsExternalData/" + externalDataId,
        "{\"Action\":\"Process\"}", model.getAccessToken(), instanceUrl);
  }

  /**
   * @throws CrmAnalyticsUploadDataFailedException when the processing failed
   */
  @Override
  public boolean isUploadCompleted(String instanceUrl, String externalDataId, PublishToCrmAnalyticsModel model)
      throws URISyntaxException, LoomException {
    // Only the Status and StatusMessage fields are requested.
    JsonNode response = call(HttpMethod.GET, instanceUrl + API_PATH + "/sobjects/InsightsExternalData/"
        + externalDataId + "?fields=Status,StatusMessage", null, model.getAccessToken(), instanceUrl);
    String status = response.path("Status").asText();
    // Failed and NotProcessed end the upload with an exception that carries the server's
    // StatusMessage.
    if ("Failed".equals(status) || "NotProcessed".equals(status)) {
      throw new CrmAnalyticsUploadDataFailedException(new ServerStatusInfo(new TableauErrorCode(-1268915206),
          TableauErrorSource.Content, TableauStatusCode.ABORTED), BUNDLE, response.path("StatusMessage").asText());
    }
    // Completed and CompletedWithWarnings count as done. Any other status, including a missing
    // one, returns false, so the caller polls again.
    return "Completed".equals(status) || "CompletedWithWarnings".equals(status);
  }

  @Override
  public Folders getAllFolders(SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession, String page)
      throws URISyntaxException, LoomException {
    // The instance URL comes from the signed-in credentials, so the caller does not pass one. A
    // null page asks for the first page; any other value is sent as the page query parameter.
    SalesforceCredentials credentials = getCrmAnalyticsCredentials(connectionKey, flowEditSession);
    String instanceUrl = credentials.getIdentity().getInstanceUrl();
    UriComponentsBuilder url = UriComponentsBuilder.fromUriString(instanceUrl + API_PATH + "/wave/folders");
    if (page != null) {
      url.queryParam("page", page);
    }
    // Fields that Folders does not declare are dropped because of its ignoreUnknown annotation.
    return MAPPER.convertValue(call(HttpMethod.GET, url.toUriString(), null, credentials.getAccessToken(), instanceUrl),
        Folders.class);
  }

  @Override
  public Datasets getDatasetsForFolder(SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession,
                                       String page, String folderId) throws URISyntaxException, LoomException {
    SalesforceCredentials credentials = getCrmAnalyticsCredentials(connectionKey, flowEditSession);
    String instanceUrl = credentials.getIdentity().getInstanceUrl();
    // Results are restricted to the given folderId, and the page parameter works as in
    // getAllFolders.
    UriComponentsBuilder url = UriComponentsBuilder.fromUriString(instanceUrl + API_PATH + "/wave/datasets")
        .queryParam("folderId", folderId);
    if (page != null) {
      url.queryParam("page", page);
    }
    return MAPPER.convertValue(call(HttpMethod.GET, url.toUriString(), null, credentials.getAccessToken(), instanceUrl),
        Datasets.class);
  }

  /**
   * Signs in with the password flow of the connected app at the token endpoint named by the system property
   * maestro.crma.login_url, and returns the access token.
   */
  @Override
  public String getCrmAnalyticsAccessToken(String connectedAppSecret, String consumerKey, String username,
                                           String password, FlowEditSession flowEditSession)
      throws CrmAnalyticsAuthenticationException {
    // The password grant sends the consumer key, the secret, the user name and the password as a
    // form-encoded body.
    MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
    form.add("grant_type", "password");
    form.add("client_id", consumerKey);
    form.add("client_secret", connectedAppSecret);
    form.add("username", username);
    form.add("password", password);
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    // The endpoint is read from the system property on every call, so a changed property applies
    // to the next sign-in.
    String loginUrl = System.getProperty(LOGIN_URL_PROPERTY);
    try {
      // Throwing inside the try means a missing property is reported as the same authentication
      // exception as a rejected sign-in, with a null login URL.
      if (loginUrl == null) {
        throw new IllegalStateException("No sign-in endpoint is configured");
      }
      JsonNode response = MAPPER.readTree(restTemplate.postForObject(loginUrl, new HttpEntity<>(form, headers), String.class));
      // An answer without access_token yields an empty string, not an exception.
      return response.path("access_token").asText();
    } catch (HttpStatusCodeException | JsonProcessingException | IllegalStateException e) {
      throw new CrmAnalyticsAuthenticationException(new ServerStatusInfo(new TableauErrorCode(-1268915205),
          TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED), loginUrl);
    }
  }

  /** Whether the folder of the publish already holds a dataset of that name. */
  @Override
  public Boolean isExistingDataset(CrmaAnalyticsData data) throws URISyntaxException, LoomException {
    // The q parameter searches by dataset name, and the loop below checks each result again for an
    // exact name match.
    String url = UriComponentsBuilder.fromUriString(data.getInstanceUrl() + API_PATH + "/wave/datasets")
        .queryParam("q", data.getDataSetName()).toUriString();
    JsonNode datasets = call(HttpMethod.GET, url, null, data.getAccessToken(), data.getInstanceUrl()).path("datasets");
    for (JsonNode dataset : datasets) {
      // asText(null) turns a missing folder name into null, which never equals a given folder
      // name.
      String folder = dataset.path("folder").path("name").asText(null);
      // When the data carries no folder name, a dataset with that name in any folder counts as
      // existing.
      if (data.getDataSetName().equals(dataset.path("name").asText())
          && (data.getFolderName() == null || data.getFolderName().equals(folder))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public SalesforceCredentials getCrmAnalyticsCredentials(SalesforceConnectionKey salesforceConnectionKey,
                                                          FlowEditSession flowEditSession)
      throws CrmAnalyticsAuthenticationException {
    // A connection that is not signed in fails before any credentials are read, and the exception
    // carries the connection id.
    if (!credentialsProvider.isSignedIn(salesforceConnectionKey, flowEditSession)) {
      throw new CrmAnalyticsAuthenticationException(new ServerStatusInfo(new TableauErrorCode(-1268915204),
          TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED), salesforceConnectionKey.getConnectionId());
    }
    return credentialsProvider.getCurrentCredentials(salesforceConnectionKey, flowEditSession);
  }

  /**
   * Sends one JSON request with the bearer token and reads the JSON answer (an empty object for no
   * content). HTTP errors map to the CRM Analytics exceptions: 400, 401/403 and 404 each to their
   * own, anything else to an empty-response error.
   */
  private JsonNode call(HttpMethod method, String url, String body, String accessToken, String server)
      throws URISyntaxException, LoomException {
    // The headers, including the bearer token, come from the utility class.
    HttpHeaders headers = CrmAnalyticsIntegrationUtils.getHttpHeadersForCrmAnalytics(accessToken);
    try {
      String response = restTemplate.exchange(new URI(url), method, new HttpEntity<>(body, headers), String.class)
          .getBody();
      // A null or empty body becomes an empty object, so callers can use path(...) without null
      // checks.
      return response == null || response.isEmpty() ? MAPPER.createObjectNode() : MAPPER.readTree(response);
    } catch (HttpStatusCodeException e) {
      // Each exception receives the server for its message. 401 and 403 share one authentication
      // exception, and any other status, such as 500, is reported as an empty-response error.
      switch (e.getStatusCode().value()) {
        case 400:
          throw new CrmAnalyticsBadRequestException(new ServerStatusInfo(new TableauErrorCode(-1268915203),
              TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT), server, e);
        case 401:
        case 403:
          throw new CrmAnalyticsAuthenticationException(new ServerStatusInfo(new TableauErrorCode(-1268915202),
              TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED), server);
        case 404:
          throw new CrmAnalyticsNotFoundException(new ServerStatusInfo(new TableauErrorCode(-1268915201),
              TableauErrorSource.Client, TableauStatusCode.NOT_FOUND), server);
        default:
          throw new CrmAnalyticsIntegrationNullOrEmptyResponseException(new ServerStatusInfo(
              new TableauErrorCode(-1268915200), TableauErrorSource.Content, TableauStatusCode.UNAVAILABLE), server);
      }
    } catch (JsonProcessingException e) {
      // An answer that is not valid JSON is reported the same way as an unmapped status.
      throw new CrmAnalyticsIntegrationNullOrEmptyResponseException(new ServerStatusInfo(
          new TableauErrorCode(-1268915199), TableauErrorSource.Content, TableauStatusCode.UNAVAILABLE), server);
    }
  }
}

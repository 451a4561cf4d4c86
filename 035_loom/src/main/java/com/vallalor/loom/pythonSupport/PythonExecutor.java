/*
 * Runs a user script on a remote `/evaluate` endpoint and turns the JSON replies into column
 * schemas and data sets. `getOutputSchema` posts each input column's name and type with a
 * schema-probing script. `run` either posts all rows inline as JSON or, when the
 * `tabPyArrowFlight` flag is on, uploads the rows through an Arrow client, posts only the upload
 * path, and reads the results back from the returned output path. Every HTTP exchange goes through
 * `withHttpClient`, which builds a new client per call from the configuration and maps failures to
 * `PythonScriptException`. Each response first passes `ensureSuccessfulResponse`, which rejects
 * every status except 200.
 */
package com.vallalor.loom.pythonSupport;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.extensibility.fileSystem.FileBasedExecutor;
import com.vallalor.loom.extensibility.security.SSLUtils;
import com.vallalor.loom.extensibility.security.basicAuth.BasicAuthConfiguration;
import com.vallalor.loom.plugin.execution.DataExtractor;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.utils.PluginFunction;
import com.vallalor.loom.pythonSupport.arrow.TabPyArrowClient;
import com.vallalor.loom.pythonSupport.arrow.TabPyArrowReader;
import com.vallalor.loom.pythonSupport.arrow.TabPyArrowWriter;
import com.vallalor.loom.pythonSupport.requests.ErrorResponse;
import com.vallalor.loom.pythonSupport.requests.SchemaResponse;
import com.vallalor.loom.pythonSupport.requests.TabPyRequest;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsStore;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.ClientTlsStrategyBuilder;
import org.apache.hc.client5.http.ssl.TlsSocketStrategy;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.ssl.TLS;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a script executor (consisting of a file and a function) on a tabpy server. Fetches the
 * output schema of the script and computes the data of the extract with the function.
 */
public class PythonExecutor extends FileBasedExecutor<BasicAuthConfiguration> {

  private static final Logger logger = LoggerFactory.getLogger(PythonExecutor.class);
  /**
   * Shared by all calls. Non-numeric tokens such as NaN and Infinity are accepted in replies, and
   * unknown fields in replies are ignored instead of failing deserialization.
   */
  private static final ObjectMapper MAPPER =
      new ObjectMapper()
          .configure(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS, true)
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  public PythonExecutor(BasicAuthConfiguration configuration, String script, String functionName) {
    super(configuration, script, functionName);
  }

  @Override
  public Set<Column> getOutputSchema(Set<Column> inputSchema) {
    logger.debug("getOutputSchema");
    final SchemaResponse schemaResponse = fetchOutputSchemaResponse(inputSchema);
    // A reply without a schema reaches callers as null rather than an empty set.
    if (schemaResponse == null) {
      logger.debug("getOutputSchema result is null");
      return null;
    }
    return PythonExecutorSchemaUtils.parseSchemaResponse(schemaResponse);
  }

  private SchemaResponse fetchOutputSchemaResponse(Set<Column> inputSchema) {
    return withHttpClient(
        PythonExceptionConstants.INPUT_SCHEMA,
        client ->
            client.execute(
                createGetSchemaRequest(inputSchema),
                response -> {
                  // Runs before the body is read, so only a 200 reply is ever parsed as a schema.
                  ensureSuccessfulResponse(response);
                  final JsonNode node = MAPPER.readTree(response.getEntity().getContent());
                  if (PythonExecutorSchemaUtils.isSchemaMissing(node)) {
                    return null;
                  }
                  return MAPPER.treeToValue(node, SchemaResponse.class);
                }));
  }

  @Override
  public DataSet run(DataExtractor inputDataExtractor, List<Column> outputSchema) {
    // The flag is read on every run, so toggling it affects the next run without rebuilding the
    // executor.
    boolean arrowFlightEnabled = FeatureFlags.isFeatureFlagEnabled("tabPyArrowFlight");
    logger.debug("run with arrowFlight enabled={}", arrowFlightEnabled);
    if (arrowFlightEnabled) {
      try {
        TabPyArrowClient arrowClient =
            new TabPyArrowClient.Builder().setTabPyAuthConfig(getConfiguration()).build();
        String inputDataPath = arrowClient.getUniqueDataPath();
        // The writer is closed by try-with-resources before the evaluate request is sent, so the
        // upload is finished before the script is told to read that path.
        try (TabPyArrowWriter writer = arrowClient.put(inputDataPath, null)) {
          // Rows are streamed 1000 at a time. `IOException` is wrapped because the callback cannot
          // throw checked exceptions; the wrapper leaves `run` as it is, because the catch below
          // covers only `ExecutionException` and `InterruptedException`.
          inputDataExtractor.fetch(1000, chunk -> {
            try {
              writer.write(chunk);
            } catch (IOException exception) {
              throw new RuntimeException(exception);
            }
          });
        }
        String outputDataPath =
            withHttpClient(
                PythonExceptionConstants.SCRIPT_RESULTS,
                client ->
                    client.execute(
                        createArrowComputeDataRequest(inputDataPath),
                        response -> {
                          ensureSuccessfulResponse(response);
                          final TypeReference<Map<String, String>> typeRef =
                              new TypeReference<Map<String, String>>() {};
                          final Map<String, String> dataResponse =
                              MAPPER.readValue(response.getEntity().getContent(), typeRef);
                          // The reply is a JSON object of strings; only its `outputDataPath` entry
                          // is used, and it yields null if the key is absent.
                          return dataResponse.get("outputDataPath");
                        }));
        try (TabPyArrowReader reader = arrowClient.get(outputDataPath)) {
          // All output columns are loaded into memory, keyed by column name, before being matched
          // to `outputSchema`.
          Map<String, List<Object>> result = reader.getAll();
          return PythonExecutorDataUtils.parseOutput(outputSchema, result);
        }
      } catch (ExecutionException | InterruptedException e) {
        logger.error("script run error", e);
        // HTTP failures are already `PythonScriptException`s from `withHttpClient`; this maps only
        // extraction or interruption failures.
        throw new PythonScriptException(
            PythonExceptionConstants.SCRIPT_RESULTS,
            PythonExceptionConstants.ERROR_CREATING_REQUEST,
            e.getLocalizedMessage());
      }
    } else {
      return withHttpClient(
          PythonExceptionConstants.SCRIPT_RESULTS,
          client -> {
            // The whole input is loaded into memory here. Because this is inside the callback, an
            // extraction failure is reported by `withHttpClient` as `ERROR_CREATING_REQUEST` under
            // the script-results scope.
            Map<String, List<Object>> data =
                PythonExecutorDataUtils.prepareInput(inputDataExtractor.fetchAll());
            return client.execute(
                createComputeDataRequest(data),
                response -> {
                  ensureSuccessfulResponse(response);
                  final TypeReference<Map<String, List<Object>>> typeRef =
                      new TypeReference<Map<String, List<Object>>>() {};
                  // The reply maps each output column name to its list of values.
                  final Map<String, List<Object>> dataResponse =
                      MAPPER.readValue(response.getEntity().getContent(), typeRef);
                  return PythonExecutorDataUtils.parseOutput(outputSchema, dataResponse);
                });
          });
    }
  }

  /**
   * Each call creates and closes its own client and connection pool. `PythonScriptException` is
   * rethrown first so that codes raised by `ensureSuccessfulResponse` or `createClient` are not
   * rewrapped by the final catch. Connection-level failures are reported under the `server` scope;
   * JSON and other failures use the caller's scope.
   */
  private <T> T withHttpClient(String scope, PluginFunction<CloseableHttpClient, T> clientFun) {
    try (final CloseableHttpClient client = createClient()) {
      return clientFun.apply(client);
    } catch (PythonScriptException ex) {
      throw ex;
    } catch (SSLHandshakeException ex) {
      throw new PythonScriptException("server", "SslConnectionFailure");
    } catch (JsonProcessingException ex) {
      throw new PythonScriptException(scope, PythonExceptionConstants.INCORRECT_EXECUTION_OUTPUT);
    } catch (UnknownHostException | SocketException | ConnectTimeoutException e) {
      throw new PythonScriptException("server", PythonExceptionConstants.UNABLE_TO_CONNECT,
          getConfiguration().getHost(), String.valueOf(getConfiguration().getPort()));
    } catch (Exception ex) {
      throw new PythonScriptException(
          scope, PythonExceptionConstants.ERROR_CREATING_REQUEST, ex.getLocalizedMessage());
    }
  }

  private void ensureSuccessfulResponse(ClassicHttpResponse response) throws IOException {
    // Only 200 counts as success; any other 2xx is handled as an error.
    final int statusCode = response.getCode();
    if (statusCode == 200) {
      return;
    }
    if (statusCode == 401) {
      throw new PythonScriptException(
          "server", PythonExceptionConstants.UNAUTHORIZED_ACCESS);
    }
    // A 404 is reported as unreachable, with the configured host and port, rather than as a script
    // failure.
    if (statusCode == 404) {
      throw new PythonScriptException(
          "server", PythonExceptionConstants.UNABLE_TO_CONNECT,
          getConfiguration().getHost(), String.valueOf(getConfiguration().getPort()));
    }
    // Any other status has its body read as an `ErrorResponse`. For example, a 500 with a JSON
    // body gives `UNABLE_TO_EXECUTE_SCRIPT` plus that body's info, while a 500 with a non-JSON
    // page fails parsing and is reported as `UNABLE_TO_CONNECT`.
    try {
      final ErrorResponse error =
          MAPPER.readValue(response.getEntity().getContent(), ErrorResponse.class);
      throw new PythonScriptException(
          "server",
          PythonExceptionConstants.UNABLE_TO_EXECUTE_SCRIPT,
          error.getInfo());
    } catch (JsonProcessingException ex) {
      throw new PythonScriptException(
          "server", PythonExceptionConstants.UNABLE_TO_CONNECT,
          getConfiguration().getHost(), String.valueOf(getConfiguration().getPort()));
    }
  }

  private HttpPost createGetSchemaRequest(Set<Column> inputSchema) throws JsonProcessingException {
    final TabPyRequest tabPyRequest = new TabPyRequest();
    // Each column becomes a one-element list holding its type value, e.g. columns `a` and `b` give
    // `{"_arg1": {"a": [typeOfA], "b": [typeOfB]}}`. If two columns share a name, `toMap` throws
    // `IllegalStateException`, which `withHttpClient` reports as `ERROR_CREATING_REQUEST`.
    final Map<String, List<Object>> serializedInputSchema =
        inputSchema.stream()
            .collect(
                Collectors.toMap(
                    Column::getName, c -> Collections.singletonList(c.getType().getValue())));

    tabPyRequest.setData(Collections.singletonMap("_arg1", serializedInputSchema));
    // Only the script is wrapped here; the function name is not sent for schema probing.
    tabPyRequest.setScript(PythonExecutorSchemaUtils.getOutputSchemaScript(getScript()));
    return createEvaluateRequest(tabPyRequest);
  }

  private HttpPost createComputeDataRequest(Map<String, List<Object>> data)
      throws JsonProcessingException {
    final TabPyRequest tabPyRequest = new TabPyRequest();
    // Rows travel column by column under the same `_arg1` key used by the schema request.
    tabPyRequest.setData(Collections.singletonMap("_arg1", data));
    tabPyRequest.setScript(
        PythonExecutorDataUtils.getComputeDataScript(getScript(), getFunctionName()));
    return createEvaluateRequest(tabPyRequest);
  }
  
  private HttpPost createArrowComputeDataRequest(String dataPath)
      throws JsonProcessingException {
    final TabPyRequest tabPyRequest = new TabPyRequest();
    // Only the path is sent; the script reads the uploaded data from it on the server side.
    tabPyRequest.setDataPath(dataPath);
    tabPyRequest.setScript(
        PythonExecutorDataUtils.getArrowComputeDataScript(getScript(), getFunctionName()));
    return createEvaluateRequest(tabPyRequest);
  }

  private HttpPost createEvaluateRequest(TabPyRequest tabPyRequest) throws JsonProcessingException {

    // The URL is rebuilt from the configuration for every request.
    final HttpPost request = new HttpPost(getRequestUrl());
    final String rawRequest = MAPPER.writeValueAsString(tabPyRequest);
    final StringEntity entity = new StringEntity(rawRequest, ContentType.APPLICATION_JSON);

    request.setEntity(entity);
    request.setHeader("Accept", "application/json");
    return request;
  }

  // Used when we have Basic Auth enabled, from the configuration
  private CredentialsStore getCredentialsStore() {
    final CredentialsStore credentialsStore = new BasicCredentialsProvider();
    final UsernamePasswordCredentials credentials =
        new UsernamePasswordCredentials(
            getConfiguration().getUsername(), getConfiguration().getPassword().toCharArray());

    // A null host and port -1 make the credentials apply to any host and port the client contacts.
    credentialsStore.setCredentials(new AuthScope(null, -1), credentials);
    return credentialsStore;
  }

  private CloseableHttpClient createClient() {

    final HttpClientBuilder builder = HttpClientBuilder.create();
    final PoolingHttpClientConnectionManagerBuilder connectionManagerBuilder =
        PoolingHttpClientConnectionManagerBuilder.create();
    final ConnectionConfig.Builder connectionConfigBuilder = ConnectionConfig.custom();

    // Both values are taken as milliseconds. The socket timeout bounds waiting for the reply, so a
    // script running past `executionTimeout` ends in a read timeout.
    connectionConfigBuilder.setConnectTimeout(
        Timeout.ofMilliseconds(getConfiguration().getConnectionTimeout()));
    connectionConfigBuilder.setSocketTimeout(
        Timeout.ofMilliseconds(getConfiguration().getExecutionTimeout()));
    connectionManagerBuilder.setDefaultConnectionConfig(connectionConfigBuilder.build());

    // With a blank username, no credentials provider is set and requests carry no Basic Auth.
    if (StringUtils.isNotBlank(getConfiguration().getUsername())) {
      final CredentialsStore credentialsStore = getCredentialsStore();
      builder.setDefaultCredentialsProvider(credentialsStore);
    }
    // If the tabpy certificate is configured, use it for TLS 1.3 connections
    if (getConfiguration().hasCertificate()) {
      try {
        // Connections are restricted to TLS 1.3 only, using a context built from the configured
        // certificate.
        connectionManagerBuilder.setTlsSocketStrategy(
            (TlsSocketStrategy) ClientTlsStrategyBuilder.create()
                .setSslContext(SSLUtils.createSSLContextFor(getConfiguration().getCertificate()))
                .setTlsVersions(TLS.V_1_3)
                .build());
      } catch (Exception ex) {
        // `createClient` runs inside `withHttpClient`'s try, so this exception is rethrown
        // unchanged by its first catch.
        throw new PythonScriptException(
                "server", "SslConnectionFailure");
      }
    }

    builder.setConnectionManager(connectionManagerBuilder.build());
    return builder.build();
  }

  // If a certificate is provided, we are using ssl
  private String getRequestUrl() {
    final BasicAuthConfiguration configuration = getConfiguration();
    final String schema = configuration.hasCertificate() ? "https" : "http";
    return String.format(
        "%s://%s:%s/evaluate", schema, configuration.getHost(), configuration.getPort());
  }
}

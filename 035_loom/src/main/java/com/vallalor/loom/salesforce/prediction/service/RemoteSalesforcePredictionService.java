/*
 * Talks to the remote prediction service over HTTP through HttpUtils, using the credentials
 * provider and connection key for each call. Definition listings are mapped into local
 * PredictionDefinition objects. Definition settings are built by fetching the models of a
 * definition, merging their fields by name, then fetching each model to check its algorithm.
 * Predictions send the data set as a JSON request whose rows are written by
 * SalesforceDataSetToRowsSerializer through the shared mapper, and return the decoded predictions.
 */
package com.vallalor.loom.salesforce.prediction.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.salesforce.prediction.HttpUtils;
import com.vallalor.loom.salesforce.prediction.TypeUtils;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionUnknownException;
import com.vallalor.loom.salesforce.prediction.service.model.DefinitionField;
import com.vallalor.loom.salesforce.prediction.service.model.DefinitionSettings;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionDefinition;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionResult;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionSettings;
import com.vallalor.loom.salesforce.prediction.service.remote.ModelsResponse;
import com.vallalor.loom.salesforce.prediction.service.remote.PredictionDefinitionResponse;
import com.vallalor.loom.salesforce.prediction.service.remote.PredictionRequest;
import com.vallalor.loom.salesforce.prediction.service.remote.PredictionsResponse;
import com.vallalor.loom.salesforce.prediction.service.remote.RemoteField;
import com.vallalor.loom.salesforce.prediction.service.remote.RemoteFieldMapping;
import com.vallalor.loom.salesforce.prediction.service.remote.RemoteModel;
import com.vallalor.loom.salesforce.prediction.service.remote.RemoteModelDefinition;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsProvider;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link SalesforcePredictionService} forwarding request to remote Salesforce
 * Prediction Service.
 */
public class RemoteSalesforcePredictionService implements SalesforcePredictionService {
  public static final String GLM_ALGORITHM = "glm";
  private final SalesforceCredentialsProvider credentialsProvider;
  private final CloseableHttpClient client;
  /**
   * In the shared mapper, unknown response properties are ignored so extra remote fields don't
   * break parsing, and the custom module writes any DataSet inside a request as arrays of row
   * values.
   */
  private static final ObjectMapper MAPPER =
          new ObjectMapper()
                  .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                  .registerModule(new SimpleModule().addSerializer(new SalesforceDataSetToRowsSerializer()));
  private static final Logger log = LoggerFactory.getLogger(RemoteSalesforcePredictionService.class);

  public RemoteSalesforcePredictionService(SalesforceCredentialsProvider credentialsProvider,
                                           CloseableHttpClient client) {
    this.credentialsProvider = credentialsProvider;
    this.client = client;
  }

  @Override
  public List<PredictionDefinition> getPredictionDefinitions(SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession) {
    PredictionDefinitionResponse result = HttpUtils.httpGet(client, "predictiondefinitions", credentialsProvider, connectionKey,
            body -> MAPPER.readValue(body, PredictionDefinitionResponse.class), flowEditSession);

    // A missing response or missing list yields an empty list rather than an error.
    if (result != null && result.getPredictionDefinitions() != null) {
      return result.getPredictionDefinitions()
              .stream()
              .map(p -> new PredictionDefinition(p.getId(), p.getName(), p.getLabel(),
                      p.getOutcome().getGoal(), p.getOutcome().getLabel(), p.getOutcome().getName(),
                      p.getCountOfActiveModels(), p.getPredictionType(), p.getLastModifiedDate(), p.getCreatedDate()))
              .collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  @Override
  public DefinitionSettings getDefinitionSettings(String definitionId, SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession) {
    InternalDefinitionSettings internalSettings = getInternalDefinitionSettings(definitionId, connectionKey, flowEditSession);
    // Each model is fetched in parallel; allMatch stops at the first model that can't improve, and
    // returns true when the definition has no model ids.
    boolean supportsImprovements = internalSettings.modelIds.parallelStream().allMatch(m -> supportsImprovements(m, connectionKey, flowEditSession));
    return new DefinitionSettings(internalSettings.fields, supportsImprovements);
  }

  @Override
  public List<DefinitionField> getDefinitionFields(String definitionId, SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession) {
    // Reuses the model fetch but skips the per-model algorithm checks, so it costs a single
    // request.
    return getInternalDefinitionSettings(definitionId, connectionKey, flowEditSession).fields;
  }

  @Override
  public List<PredictionResult> predict(String definitionId, DataSet data, PredictionSettings settings, SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession) {
    try {
      // Column names are taken in column order, the same order in which the serializer writes each
      // row's values, so names and values line up.
      List<String> columnNames = data.getColumns().stream().map(Column::getName).collect(Collectors.toList());
      PredictionRequest request = new PredictionRequest(definitionId, columnNames, data, settings);
      // The request body is the whole request serialized to JSON, and the response body is decoded
      // into PredictionsResponse.
      PredictionsResponse response = HttpUtils.httpPost(client, "predict", credentialsProvider, connectionKey,
              MAPPER.writeValueAsString(request), body -> MAPPER.readValue(body, PredictionsResponse.class), flowEditSession);
      return response.getPredictions();
    } catch (JsonProcessingException ex) {
      log.warn("Error when parsing json", ex);
      throw new SalesforcePredictionUnknownException();
    }
  }

  private boolean supportsImprovements(String modelId, SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession) {
    RemoteModelDefinition result = HttpUtils.httpGet(client, String.format("models/%s", modelId), credentialsProvider,
            connectionKey, body -> MAPPER.readValue(body, RemoteModelDefinition.class), flowEditSession);

    // Missing model data or a blank algorithm type counts as supporting improvements.
    if (result == null || result.getPredictionProperty() == null ||
            StringUtils.isBlank(result.getPredictionProperty().getAlgorithmType())) {
      return true;
    }
    // Otherwise only the glm algorithm qualifies, compared in lower case, so GLM also matches.
    return GLM_ALGORITHM.equals(result.getPredictionProperty().getAlgorithmType().toLowerCase());
  }

  private InternalDefinitionSettings getInternalDefinitionSettings(String definitionId,
                                                                   SalesforceConnectionKey connectionKey,
                                                                   FlowEditSession flowEditSession) {
    ModelsResponse result = HttpUtils.httpGet(client, String.format("predictiondefinitions/%s/models", definitionId), credentialsProvider,
            connectionKey, body -> MAPPER.readValue(body, ModelsResponse.class), flowEditSession);
    // Fields from all models are merged by name, with the first occurrence winning and order kept:
    // each model adds its mapped fields, then its actionable variables. E.g. model A mapping x and
    // y and model B mapping y and z give x, y, z.
    if (result != null && result.getModels() != null) {
      List<DefinitionField> fields = new ArrayList<>();
      Set<String> modelIds = new HashSet<>();
      HashSet<String> seenFields = new HashSet<>();
      for (RemoteModel model : result.getModels()) {
        // A model with no id adds no model id but still contributes its fields.
        if (model.getModel() != null && StringUtils.isNotBlank(model.getModel().getId())) {
          modelIds.add(model.getModel().getId());
        }
        for (RemoteFieldMapping mapping : model.getFieldMappingList()) {
          if (!seenFields.contains(mapping.getModelField().getName())) {
            seenFields.add(mapping.getModelField().getName());
            fields.add(parse(mapping.getModelField()));
          }
        }
        if (model.getActionableVariables() != null) {
          for (RemoteField field : model.getActionableVariables()) {
            if (!seenFields.contains(field.getName())) {
              seenFields.add(field.getName());
              fields.add(parse(field));
            }
          }
        }
      }
      return new InternalDefinitionSettings(fields, modelIds);
    }
    // Without a response or model list, both fields and model ids are empty, which
    // getDefinitionSettings then treats as supporting improvements.
    return new InternalDefinitionSettings(Collections.emptyList(), Collections.emptySet());
  }

  /**
   * Builds a field from its name, its label and the type parsed by TypeUtils.
   */
  private DefinitionField parse(RemoteField field) {
    return new DefinitionField(field.getName(), field.getLabel(), TypeUtils.parseType(field.getType()));
  }

  /**
   * Holds the merged fields and the model ids collected for one definition, shared by
   * getDefinitionSettings and getDefinitionFields.
   */
  private static class InternalDefinitionSettings {
    private final List<DefinitionField> fields;
    public final Set<String> modelIds;

    public InternalDefinitionSettings(List<DefinitionField> fields, Set<String> modelIds) {
      // Fields are copied into an immutable list, so callers of getDefinitionFields can't modify
      // them; Guava's copy also rejects null elements.
      this.fields = ImmutableList.copyOf(fields);
      this.modelIds = modelIds;
    }
  }
}

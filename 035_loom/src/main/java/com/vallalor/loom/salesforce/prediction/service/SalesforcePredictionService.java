package com.vallalor.loom.salesforce.prediction.service;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.salesforce.prediction.service.model.DefinitionField;
import com.vallalor.loom.salesforce.prediction.service.model.DefinitionSettings;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionDefinition;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionResult;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionSettings;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;

import java.util.List;

/**
 * BatchPredictionRunner calls predict once per batch from several executor threads at once, so
 * implementations must allow concurrent calls. A SalesforcePredictionRateLimitException thrown
 * from predict is what triggers the runner's retries. In RemoteSalesforcePredictionService,
 * getDefinitionFields returns the same field list as getDefinitionSettings but skips the per-model
 * improvement requests.
 */
public interface SalesforcePredictionService {

  /**
   * Provides a list of prediction definitions available in Salesforce.
   *
   * @param connectionKey Salesforce connection configuration.
   * @param flowEditSession - flow edit session context
   * @return list of definitions
   */
  List<PredictionDefinition> getPredictionDefinitions(SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession);

  /**
   * Retrieves definition related settings using provided definitionId.
   *
   * @param definitionId  id of the definition to provide settings for.
   * @param connectionKey Salesforce connection configuration.
   * @param flowEditSession - flow edit session context
   * @return Definition settings.
   */
  DefinitionSettings getDefinitionSettings(String definitionId, SalesforceConnectionKey connectionKey,
                                           FlowEditSession flowEditSession);

  /**
   * Retrieves field mappings for definition provided by definitionId.
   *
   * @param definitionId  id of the definition to provide field mappings for.
   * @param connectionKey Salesforce connection configuration.
   * @param flowEditSession - flow edit session context
   * @return definition field mappings.
   */
  List<DefinitionField> getDefinitionFields(String definitionId, SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession);

  /**
   * Makes predictions using data.
   *
   * @param definitionId  id of the definition to use for prediction.
   * @param data          data to make prediction on.
   * @param settings      prediction settings.
   * @param connectionKey Salesforce connection configuration.
   * @param flowEditSession - flow edit session context
   * @return list of prediction results.
   */
  List<PredictionResult> predict(String definitionId, DataSet data, PredictionSettings settings, SalesforceConnectionKey connectionKey,
                                 FlowEditSession flowEditSession);
}

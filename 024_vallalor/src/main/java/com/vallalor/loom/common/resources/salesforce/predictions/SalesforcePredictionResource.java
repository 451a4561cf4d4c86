/*
 * Provides the v2 prediction endpoints, which list prediction definitions and fetch one
 * definition's settings for a Salesforce connection the client names. Each request body is
 * converted into a SalesforceConnectionKey and passed with the current flow edit session to
 * SalesforcePredictionService. The paths are the same as in LegacySalesforcePredictionResource,
 * but here they are POST and read the key from the body, while the legacy class uses the EMPTY
 * key.
 */
package com.vallalor.loom.common.resources.salesforce.predictions;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.resources.salesforce.predictions.model.SalesforceConnectionKeyRequest;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.salesforce.prediction.service.SalesforcePredictionService;
import com.vallalor.loom.salesforce.prediction.service.model.DefinitionSettings;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionDefinition;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "salesforcePrediction")
@RequestMapping("/api/predictions/salesforce")
@ConditionalOnApplicationProperty(value = "maestro.prediction.mode", expected = "v2")
@RestController
public class SalesforcePredictionResource {

  /**
   * Both dependencies come in through the constructor and are shared across all requests.
   */
  private SalesforcePredictionService predictionService;
  private PrepAppContext prepAppContext;

  public SalesforcePredictionResource(
    SalesforcePredictionService predictionService,
    PrepAppContext prepAppContext) {
    this.predictionService = predictionService;
    this.prepAppContext = prepAppContext;
  }

  @Timed
  @Operation(summary = "getDefinitions", operationId = "getDefinitions")
  @RequestMapping(value = "/definitions", method = RequestMethod.POST)
  @Instrumented("getDefinitions")
  public List<PredictionDefinition>
  getDefinitions(@RequestBody SalesforceConnectionKeyRequest request) {
    // The body is converted before the service call, and exceptions from the service reach
    // SalesforceExceptionMapper, which lists this controller.
    return predictionService
      .getPredictionDefinitions(convertToConnectionKey(request), prepAppContext.getFlowEditSession());
  }

  @Timed
  @Operation(summary = "getDefinitionSettings", operationId = "getDefinitionSettings")
  @RequestMapping(value = "/definitions/{definitionId}", method = RequestMethod.POST)
  @Instrumented("getDefinitionSettings")
  public DefinitionSettings
  getDefinitionSettings(@PathVariable("definitionId") String definitionId,
                        @RequestBody SalesforceConnectionKeyRequest request) {
    // definitionId from the path is passed unchanged next to the key built from the body.
    return predictionService
      .getDefinitionSettings(definitionId, convertToConnectionKey(request), prepAppContext.getFlowEditSession());
  }

  /**
   * Builds the key from the connection ID and attributes only, the same conversion
   * SalesforceCrmAnalyticsResource applies to its requests.
   */
  private SalesforceConnectionKey convertToConnectionKey(SalesforceConnectionKeyRequest request) {
    return new SalesforceConnectionKey(request.getConnectionId(), request.getAttributes());
  }

}

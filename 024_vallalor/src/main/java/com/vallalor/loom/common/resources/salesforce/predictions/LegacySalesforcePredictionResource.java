/*
 * Offers GET endpoints for prediction mode v1 that list prediction definitions and fetch one
 * definition's settings. Each call passes SalesforceConnectionKey.EMPTY with the current flow edit
 * session to SalesforcePredictionService, so the client cannot pick a connection.
 * SalesforcePredictionResource serves the same paths with POST and takes the key from the request
 * body. SalesforceExceptionMapper turns prediction exceptions from either controller into error
 * responses.
 */
package com.vallalor.loom.common.resources.salesforce.predictions;

import com.codahale.metrics.annotation.Timed;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "salesforcePrediction")
@RequestMapping("/api/predictions/salesforce")
@ConditionalOnApplicationProperty(value = "maestro.prediction.mode", expected = "v1")
@RestController
@Deprecated
public class LegacySalesforcePredictionResource {

  private SalesforcePredictionService predictionService;
  private final PrepAppContext appContext;

  public LegacySalesforcePredictionResource(SalesforcePredictionService predictionService, PrepAppContext prepAppContext) {
    this.predictionService = predictionService;
    this.appContext = prepAppContext;
  }

  @Timed
  @Operation(summary = "getDefinitions", operationId = "getDefinitions")
  @RequestMapping(value = "/definitions", method = RequestMethod.GET)
  @Instrumented("getDefinitions")
  public List<PredictionDefinition>
  getDefinitions() {
    // The service's list is returned as it comes, with no filtering or mapping in this controller.
    return predictionService
      .getPredictionDefinitions(SalesforceConnectionKey.EMPTY, appContext.getFlowEditSession());
  }

  @Timed
  @Operation(summary = "getDefinitionSettings", operationId = "getDefinitionSettings")
  @RequestMapping(value = "/definitions/{definitionId}", method = RequestMethod.GET)
  @Instrumented("getDefinitionSettings")
  public DefinitionSettings
  getDefinitionSettings(@PathVariable("definitionId") String definitionId) {
    // definitionId is taken straight from the path and passed on without checks, together with the
    // EMPTY key.
    return predictionService
        .getDefinitionSettings(definitionId, SalesforceConnectionKey.EMPTY, appContext.getFlowEditSession());
  }
}

/*
 * Lets a client browse CRM Analytics for a Salesforce connection, with one POST endpoint listing
 * folders and another listing the datasets in a folder. Both read a SalesforceConnectionKeyRequest
 * body and turn it into a SalesforceConnectionKey through the shared convertToConnectionKey
 * helper. They pass that key and the current flow edit session from PrepAppContext to
 * CrmAnalyticsIntegrationService. The optional page query parameter is forwarded unchanged, so it
 * is null when the client leaves it out. LoomException and URISyntaxException from the service are
 * declared and left to propagate.
 */
package com.vallalor.loom.common.resources.salesforce.crma;

import com.codahale.metrics.annotation.Timed;
import com.google.common.base.Preconditions;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.resources.salesforce.predictions.model.SalesforceConnectionKeyRequest;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.crma.models.Datasets;
import com.vallalor.loom.crma.models.Folders;
import com.vallalor.loom.crma.service.CrmAnalyticsIntegrationService;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URISyntaxException;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "salesforceCrmAnalytics")
@RequestMapping("/api/salesforce/crma")
@RestController
public class SalesforceCrmAnalyticsResource {

  /**
   * Both collaborators are set once in the constructor and shared by every request this controller
   * handles.
   */
  private CrmAnalyticsIntegrationService crmAnalyticsIntegrationService;
  private PrepAppContext prepAppContext;

  public SalesforceCrmAnalyticsResource(
    CrmAnalyticsIntegrationService crmAnalyticsIntegrationService,
    PrepAppContext prepAppContext) {
    this.crmAnalyticsIntegrationService = crmAnalyticsIntegrationService;
    this.prepAppContext = prepAppContext;
  }

  @Timed
  @Operation(summary = "getFolders", operationId = "getFolders")
  @RequestMapping(value = "/folders", method = RequestMethod.POST)
  @Instrumented("getFolders")
  public Folders
  getFolders(@RequestParam(required = false) String page,
             @RequestBody SalesforceConnectionKeyRequest request)
    throws LoomException, URISyntaxException {
    // Fails fast with a NullPointerException carrying this message before convertToConnectionKey
    // would dereference the request.
    Preconditions.checkNotNull(request, "Salesforce connection request is required.");
    return crmAnalyticsIntegrationService
      .getAllFolders(convertToConnectionKey(request), prepAppContext.getFlowEditSession(), page);
  }

  @Timed
  @Operation(summary = "getDatasetsForFolder", operationId = "getDatasetsForFolder")
  @RequestMapping(value = "/datasets/{folderId}", method = RequestMethod.POST)
  @Instrumented("getDatasetsForFolder")
  public Datasets
  getDatasetsForFolder(@RequestParam(required = false) String page,
                       @PathVariable("folderId") String folderId,
                       @RequestBody SalesforceConnectionKeyRequest request)
    throws LoomException, URISyntaxException {
    Preconditions.checkNotNull(request, "Salesforce connection request is required.");
    // Runs after the request check, so a missing body is reported ahead of a missing folder ID.
    Preconditions.checkNotNull(folderId, "folderId is required.");
    return crmAnalyticsIntegrationService
      .getDatasetsForFolder(convertToConnectionKey(request), prepAppContext.getFlowEditSession(), page, folderId);
  }


  /**
   * Copies only the connection ID and attributes into the key. SalesforcePredictionResource builds
   * its keys the same way, so a change to the key's contents affects both controllers alike.
   */
  private SalesforceConnectionKey convertToConnectionKey(SalesforceConnectionKeyRequest request) {
    return new SalesforceConnectionKey(request.getConnectionId(), request.getAttributes());
  }

}

/*
 * A REST controller under /api/versioning with three POST endpoints, each delegating straight to
 * IVersioningService. downgrade and forceDowngrade take a MaestroDocument body deserialized from
 * the request, with the target version as a query parameter. uploadDoc takes the document as a raw
 * string, plus a file name and an optional version. It also passes the flow edit session, which
 * comes from the app context. Spring creates the bean only when EnableRestApiCondition matches.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.rest.api.versioning.SoftwareVersionParams;
import com.vallalor.loom.rest.services.IVersioningService;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Versioning of documents sent in the request (REST API mode): downgrade to, and upgrade from, a
 * software version. Unlike the desktop VersioningResource it reads and writes no local flow files.
 */
@Tag(name = "versioning", description = "Versioning API")
@RequestMapping("/api/versioning")
@RestController
@Conditional(EnableRestApiCondition.class)
public class VersioningResource {

  @Nonnull
  private final IVersioningService versioningService;
  /**
   * Used only by uploadDoc, to supply the current flow edit session.
   */
  private final PrepAppContext appContext;

  @Autowired
  public VersioningResource(@Nonnull IVersioningService versioningService, PrepAppContext appContext) {
    this.versioningService = versioningService;
    this.appContext = appContext;
  }

  @Timed
  @Operation(summary = "downgrade", operationId = "downgrade")
  @RequestMapping(value = "/downgrade", method = RequestMethod.POST)
  @Instrumented("downgrade")
  public SoftwareVersionParams downgrade(
    @RequestParam(value = "softwareVersion", required = true) String softwareVersion,
    @Parameter(required = true) @RequestBody(required = true) MaestroDocument maestroDocument) throws MaestroDocumentException {
    // The service takes the document first and the version second, the reverse of the request
    // parameter order.
    return versioningService.downgrade(maestroDocument, softwareVersion);
  }

  @Timed
  @Operation(summary = "forceDowngrade", operationId = "forceDowngrade")
  @RequestMapping(value = "/forceDowngrade", method = RequestMethod.POST)
  public SoftwareVersionParams forceDowngrade(
    @RequestParam(value = "softwareVersion", required = true) String softwareVersion,
    @Parameter(required = true) @RequestBody(required = true) MaestroDocument maestroDocument) throws MaestroDocumentException {
    // Same arguments as downgrade; how the two differ is decided in the service.
    return versioningService.forceDowngrade(maestroDocument, softwareVersion);
  }

  /**
   * Reads the serialized document and upgrades it to the software version (the current released
   * one when none is given).
   */
  @Timed
  @Operation(summary = "uploadDoc", operationId = "uploadDoc")
  @RequestMapping(value = "/uploadDoc", method = RequestMethod.POST)
  @Instrumented("uploadDoc")
  public SoftwareVersionParams uploadDoc(
    @RequestParam(value = "softwareVersion", required = false) String softwareVersion,
    @RequestParam(value = "fileName", required = true) String fileName,
    @RequestBody(required = true) String doc) throws LoomException {
    // softwareVersion is optional and may reach the service as null; the edit session is read from
    // the app context on each request.
    return versioningService.getAndUpgradeSerializedDoc(
      doc, softwareVersion, fileName, false, this.appContext.getFlowEditSession());
  }
}

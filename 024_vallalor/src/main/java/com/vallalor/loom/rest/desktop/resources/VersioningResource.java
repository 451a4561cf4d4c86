/*
 * Desktop REST endpoints under /api/flows/versioning that move flow documents between software
 * versions, each delegating straight to IVersioningService. Downgrade and forceDowngrade convert a
 * document sent in the body. Two read-and-upgrade endpoints take either serialized text in the
 * body or a local file named by a query parameter. A POST on the base path downgrades and saves.
 * The read and save paths also pass the flow edit session from PrepAppContext, while the two
 * downgrade paths do not. Service exceptions are not caught here.
 */
package com.vallalor.loom.rest.desktop.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.rest.api.SaveDocParams;
import com.vallalor.loom.rest.api.versioning.SoftwareVersionParams;
import com.vallalor.loom.rest.services.IVersioningService;
import com.vallalor.loom.rest.spring.EnableVersioningFilesCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Active only when EnableVersioningFilesCondition matches. The explicit bean name keeps it apart
 * from com.vallalor.loom.rest.resources.VersioningResource; VersioningExceptionsMapper advises
 * both.
 */
@Tag(name = "versioning", description = "Versioning API")
@RequestMapping("/api/flows/versioning")
@RestController("DesktopVersioningResource")
@Conditional(EnableVersioningFilesCondition.class)
public class VersioningResource {

  /**
   * Performs every conversion; the controller only unpacks request parameters and the body for it.
   */
  @Nonnull
  private final IVersioningService versioningService;
  /**
   * Not stored as a session: getFlowEditSession is called again inside each request that needs it.
   */
  private final PrepAppContext appContext;

  @Autowired
  public VersioningResource (
    @Nonnull IVersioningService versioningService, PrepAppContext appContext) {

    this.versioningService = versioningService;
    this.appContext = appContext;
  }

  /**
   * Downgrades the given in-memory document to the requested software version.
   */
  @Timed
  @Operation(summary = "downgrade", operationId = "downgrade")
  @RequestMapping(value = "/downgrade", method = RequestMethod.POST)
  @Instrumented("downgrade")
  public SoftwareVersionParams downgrade(
    @RequestParam(value = "softwareVersion", required = true) String softwareVersion,
    @Parameter(required = true) @RequestBody(required = true) MaestroDocument maestroDocument) throws  MaestroDocumentException {

    // softwareVersion is required, so Spring rejects a request without it before this call; the
    // returned SoftwareVersionParams comes unchanged from the service.
    return versioningService.downgrade(maestroDocument, softwareVersion);
  }

  /**
   * Forces a downgrade of the given in-memory document to the requested software version.
   */
  @Timed
  @Operation(summary = "forceDowngrade", operationId = "forceDowngrade")
  @RequestMapping(value = "/forceDowngrade", method = RequestMethod.POST)
  public SoftwareVersionParams forceDowngrade(
    @RequestParam(value = "softwareVersion", required = true) String softwareVersion,
    @Parameter(required = true) @RequestBody(required = true) MaestroDocument maestroDocument) throws MaestroDocumentException {

    // Same inputs and result type as downgrade; only the service method called differs.
    return versioningService.forceDowngrade(maestroDocument, softwareVersion);
  }

  /**
   * Attempts to read and upgrade the given serialized document.
   */
  @Timed
  @Operation(summary = "uploadDoc", operationId = "uploadDoc")
  @RequestMapping(value = "/uploadDoc", method = RequestMethod.POST)
  @Instrumented("uploadDoc")
  public SoftwareVersionParams uploadDoc(
    @RequestParam(value = "softwareVersion", required = false) String softwareVersion,
    @RequestParam(value = "fileName", required = true) String fileName,
    @RequestBody(required = true) String doc) throws LoomException {

    // The body is taken as one raw String, not bound to MaestroDocument. softwareVersion is
    // optional and reaches the service as null when omitted, and fileName is required. Exceptions
    // thrown by the service propagate to the caller unchanged.
    return versioningService.getAndUpgradeSerializedDoc(
      doc, softwareVersion, fileName, true, this.appContext.getFlowEditSession());
  }

  /**
   * Attempts to read and upgrade the given local document.
   */
  @Timed
  @Operation(summary = "getAndUpgradeDoc", operationId = "getAndUpgradeDoc")
  @RequestMapping(method = RequestMethod.GET)
  @Instrumented("getAndUpgradeDoc")
  public SoftwareVersionParams getAndUpgradeDoc(
    @RequestParam(value = "localFile", required = false) String localFileName,
    @RequestParam(value = "softwareVersion", required = false) String softwareVersion) throws LoomException {
    // A GET on the base path; localFile and softwareVersion are both optional, so either can reach
    // the service as null.
    return versioningService.getAndUpgradeDoc(localFileName, softwareVersion, true, this.appContext.getFlowEditSession());
  }

  /**
   * A POST on the base path, told apart from getAndUpgradeDoc only by the HTTP method. The body is
   * unpacked into four values for the service.
   */
  @Timed
  @Operation(summary = "downgradeAndSaveDoc", operationId = "downgradeAndSaveDoc")
  @RequestMapping(method = RequestMethod.POST)
  @Instrumented("downgradeAndSaveDoc")
  public SoftwareVersionParams downgradeAndSaveDoc(
    @RequestParam(value = "localFile", required = false) String localFileName,
    @RequestParam(value = "softwareVersion", required = false) String softwareVersion,
    @Parameter(description = "params") @RequestBody SaveDocParams params) throws IOException, LoomException {

    // Arguments are positional: the two query values first, then the four SaveDocParams getters in
    // this order, then the session last.
    return versioningService.downgradeAndSaveDoc(
      localFileName,
      softwareVersion,
      params.getMaestroDocument(),
      params.getSourceFilePath(),
      params.getShouldSwitchToDestFile(),
      params.getSvgThumbnail(),
      this.appContext.getFlowEditSession()
    );
  }
}

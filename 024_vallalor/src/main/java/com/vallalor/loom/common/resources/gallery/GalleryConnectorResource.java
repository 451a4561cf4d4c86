/*
 * Exposes a POST endpoint that asks GalleryConnectorService to download a named taco file for one
 * gallery connector. The file name comes from the JSON body and the connector ID from the path. A
 * LoomException, IOException or URISyntaxException from the download becomes a false result rather
 * than an HTTP error, so callers must check the Boolean.
 */
package com.vallalor.loom.common.resources.gallery;

import com.codahale.metrics.annotation.Timed;
import com.google.common.base.Preconditions;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.resources.gallery.model.GalleryConnectorRequest;
import com.vallalor.loom.gallery.service.GalleryConnectorService;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.net.URISyntaxException;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "galleryConnector", description = "Gallery connector API")
@RequestMapping("/api/galleryConnector")
@RestController
public class GalleryConnectorResource {

  /**
   * Set once by the constructor and used only by getTacoFile.
   */
  private GalleryConnectorService galleryConnectorService;

  public GalleryConnectorResource(GalleryConnectorService galleryConnectorService) {
    this.galleryConnectorService = galleryConnectorService;
  }

  /**
   * Gets a taco file from the gallery service and saves it to the gallery connector folder.
   */
  @Timed
  @Operation(summary = "getTacoFile", operationId = "getTacoFile")
  @RequestMapping(value = "/getTacoFile/{galleryConnectorId}", method = RequestMethod.POST)
  @Instrumented("getTacoFile")
  public Boolean getTacoFile(
      @RequestBody GalleryConnectorRequest request,
      @PathVariable("galleryConnectorId") String galleryConnectorId) {
    // Guava throws NullPointerException with this message, so both checks run before any download
    // starts.
    Preconditions.checkNotNull(request, "The request should not be null");
    Preconditions.checkNotNull(galleryConnectorId, "The Gallery connector ID should not be null");
    try {
      galleryConnectorService.downloadTacoFileToConnectorsFolder(request.tacoFileName,
        galleryConnectorId).toString();
      // Reached only when the download call returned without throwing.
      return true;
    } catch (LoomException|IOException|URISyntaxException e) {
      // Only the three listed checked exceptions map to false; any runtime exception still
      // propagates to the caller.
      return false;
    }
  }
}

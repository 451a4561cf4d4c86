/*
 * Serves the most-recently-used flows metadata at /api/mruFlows, and only when DesktopCondition
 * matches. A GET returns whatever the injected MruFlowService produces. A POST hands the request
 * body to the same service and reports the outcome as a boolean instead of an error response. The
 * controller keeps no state apart from the service reference.
 */
package com.vallalor.loom.rest.desktop.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.rest.api.mruFlows.MruFlowsMetadata;
import com.vallalor.loom.rest.services.MruFlowService;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "mruFlows")
@RestController("DesktopMruFlowResource")
@RequestMapping(value = "/api/mruFlows")
@Conditional(DesktopCondition.class)
public class MruFlowResource {
  static Logger logger = LoggerFactory.getLogger(MruFlowResource.class);

  /**
   * Every read and write goes to this service; the controller adds only the HTTP mapping and error
   * handling.
   */
  @Nonnull private final MruFlowService mruFlowService;

  @Autowired
  public MruFlowResource(MruFlowService mruFlowService) {
    this.mruFlowService = mruFlowService;
  }

  /**
   * Get the most recent used docs metadata information.
   * Intended to be used with {@link #saveMruDocsMetadata}.
   */
  @Timed
  @Operation(summary = "getMruDocsMetadata", operationId = "getMruDocsMetadata")
  @RequestMapping(method = RequestMethod.GET)
  @Instrumented("getMruDocsMetadata")
  public MruFlowsMetadata getMruDocsMetadata() {
    // Nothing is caught here, so a service exception goes to Spring's exception handling, unlike
    // the save path below.
    return mruFlowService.getMruDocsMetadata();
  }

  /**
   * Save the docs metadata in {@link MruFlowsMetadata}. Returns false if saving failed.
   */
  @Timed
  @Operation(summary = "saveMruDocsMetadata", operationId = "saveMruDocsMetadata")
  @RequestMapping(method = RequestMethod.POST)
  @Instrumented("saveMruDocsMetadata")
  public boolean saveMruDocsMetadata(@Parameter(description = "mruDocs")
                                     @RequestBody MruFlowsMetadata mruFlowsMetadata) {
    // Catching Exception covers runtime failures too, so any failure inside the service gives a
    // normal response with body false, and the cause appears only in the log.
    try {
      mruFlowService.saveMruDocsMetadata(mruFlowsMetadata);
    } catch (Exception ex) {
      logger.error("failed to save mru docs metadata", ex);
      return false;
    }
    // Reached only when saveMruDocsMetadata returned without throwing.
    return true;
  }
}

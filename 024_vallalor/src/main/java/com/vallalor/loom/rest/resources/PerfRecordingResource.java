/*
 * Offers a start and stop pair under /api/prepPerfRecording, registered only when
 * maestro.perfrecording.enable is true. The pair brackets a stretch of API calls whose performance
 * PerfRecordingService records for the current FlowEditSession. A client calls startPerfRecording,
 * makes its calls, then posts a template path to stopPerfRecording. That call returns the
 * service's local storage path wrapped in a small JSON model.
 */
package com.vallalor.loom.rest.resources;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.rest.services.PerfRecordingService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/** An endpoint for recording performance data. */
@Tag(name = "prepPerfRecording")
@RequestMapping("/api/prepPerfRecording")
@RestController
@ConditionalOnApplicationProperty(
    value = "maestro.perfrecording.enable",
    expected = "true")
public class PerfRecordingResource {
  /**
   * Both fields are set once by the constructor and read on every request.
   */
  @Nonnull private final PerfRecordingService perfRecordingService;
  @Nonnull private final PrepAppContext context;

  /** Initializes a new instance of the PerfRecordingResource class. */
  @Autowired
  public PerfRecordingResource(PerfRecordingService perfRecordingService, PrepAppContext context) {
    this.perfRecordingService = perfRecordingService;
    this.context = context;
  }

  /** Indicate that we are about to make API calls which will record performance data. */
  @Parameter
  @Operation(summary = "startPerfRecording", operationId = "startPerfRecording")
  @RequestMapping(value = "/startPerfRecording", method = RequestMethod.GET)
  public void startPerfRecording() {
    perfRecordingService.startPerfRecording(context.getFlowEditSession());
  }

  /** Indicate that we are completed with making API calls. */
  @Parameter
  @Operation(summary = "stopPerfRecording", operationId = "stopPerfRecording")
  @RequestMapping(value = "/stopPerfRecording", method = RequestMethod.POST)
  public GetStopPerfRecordingResultPresModel stopPerfRecording(
      @Parameter(required = true) @RequestBody String perfVizTemplatePath) throws IOException {
    // The path may arrive wrapped in quotes; strip them before using it.
    perfVizTemplatePath = StringUtils.strip(perfVizTemplatePath, "\"");
    // StringUtils.strip removes every leading and trailing double quote, so a body of "\"t.tpl\""
    // becomes t.tpl. The service receives this stripped path.
    String localVizStoragePath =
        perfRecordingService.stopPerfRecording(context.getFlowEditSession(), perfVizTemplatePath);
    return new GetStopPerfRecordingResultPresModel(localVizStoragePath);
  }

  /**
   * With NON_NULL inclusion, a null path from the service serializes as an empty JSON object
   * instead of a null field. As a non-static inner class, each instance holds a reference to its
   * enclosing resource.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public class GetStopPerfRecordingResultPresModel {
    @JsonProperty("localVizStoragePath")
    public String localVizStoragePath;

    public GetStopPerfRecordingResultPresModel(String localVizStoragePath) {
      this.localVizStoragePath = localVizStoragePath;
    }
  }
}

/*
 * Returns, at GET /api/startupTimings, the startup timing map held by the injected
 * StartupTimingsCollection, with StartupTimings keys and Long values. The controller is only
 * registered when EnableDesktopEditCondition matches.
 */
package com.vallalor.loom.rest.resources;

import com.vallalor.loom.rest.spring.EnableDesktopEditCondition;
import com.vallalor.loom.rest.spring.StartupTimings;
import com.vallalor.loom.rest.spring.StartupTimingsCollection;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "startupTimings", description = "Startup Timings API")
@RequestMapping(value = "/api/startupTimings")
@RestController
@Conditional(EnableDesktopEditCondition.class)
public class StartupTimingsResource {

  @Autowired
  StartupTimingsCollection startupTimings;

  @Operation(summary = "getStartupTimings", operationId = "getStartupTimings")
  @RequestMapping(method = RequestMethod.GET)
  @Instrumented("getStartupTimings")
  public Map<StartupTimings, Long> getStartupTimings() {
    // Returns the collection's map as the response body; nothing here copies, sorts or filters it.
    return startupTimings.getTimings();
  }
}

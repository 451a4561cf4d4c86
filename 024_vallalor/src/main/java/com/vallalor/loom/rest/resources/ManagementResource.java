/*
 * A desktop-only endpoint, POST /api/management/shutdown. It logs the request and passes shutdown
 * to the injected ShutdownManager with the argument 0.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.vallalor.loom.rest.spring.ShutdownManager;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "management", description = "Management API")
@RequestMapping("/api/management")
@RestController
@Conditional(DesktopCondition.class)
public class ManagementResource {

    private static final Logger logger = LoggerFactory.getLogger(ManagementResource.class);

    /**
     * Field-injected rather than constructor-injected, so it stays null if this class is created
     * outside Spring.
     */
    @Autowired
    private ShutdownManager shutdownManager;

    /**
     * Initiates shutdown of the server.
     */
    @Timed
    @Operation(summary = "shutdown", operationId = "shutdown")
    @RequestMapping(value = "/shutdown", method = RequestMethod.POST)
    @Instrumented(value = "shutdown")
    public void shutdown() {
        logger.info("Shutdown request received. Shutdown is starting now");
        // The response is produced only after initiateShutdown returns, so any blocking in it
        // delays the reply.
        shutdownManager.initiateShutdown(0);
    }
}

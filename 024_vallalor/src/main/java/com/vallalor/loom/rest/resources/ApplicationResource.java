/*
 * Provides GET /api/application/version, active only under DesktopCondition, which turns the
 * force_number query flag into a GetAppVersionInfoParamsPresModel and hands it to
 * ConnectionService for the version info. The controller holds no state beyond that injected,
 * final service.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.google.common.base.Preconditions;
import com.vallalor.loom.nativeapi.presmodels.AppVersionInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetAppVersionInfoParamsPresModel;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "application", description = "Application API")
@RequestMapping("/api/application")
@RestController
@Conditional(DesktopCondition.class)
public class ApplicationResource {

    @Nonnull
    private final ConnectionService connectionService;

    @Autowired
    public ApplicationResource(@Nonnull ConnectionService connectionService) {
        this.connectionService = connectionService;
    }

    /**
     * Returns the version for the app.
     */
    @Timed
    @Operation(summary = "getAppVersionInfo", operationId = "getAppVersionInfo")
    @RequestMapping(value = "/version", method = RequestMethod.GET)
    @Instrumented("getAppVersionInfo.version")
    public AppVersionInfoPresModel getAppVersionInfo(
            @RequestParam(name = "force_number", defaultValue = "false") String forceNumber) {
        // Guards for callers that invoke the method directly: a null throws NullPointerException,
        // and an empty string throws IllegalArgumentException.
        Preconditions.checkNotNull(forceNumber);
        Preconditions.checkArgument(!StringUtils.isEmpty(forceNumber));

        GetAppVersionInfoParamsPresModel params = new GetAppVersionInfoParamsPresModel();
        // Boolean.parseBoolean ignores case and treats anything other than "true" as false: "TRUE"
        // gives true, while "yes" or "1" give false.
        params.forceNumber = Boolean.parseBoolean(forceNumber);

        // The service's model is returned as is, and Spring serializes it as the response body.
        return connectionService.getAppVersionInfo(params);
    }
}

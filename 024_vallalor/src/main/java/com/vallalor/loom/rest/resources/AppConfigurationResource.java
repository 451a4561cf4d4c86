/*
 * Serves the client's configuration under /api/configuration when EnableRestApiCondition matches,
 * and lets the formatters locale be changed at runtime. A GET builds one AppConfigurationResponse
 * from several sources: the app settings from the configuration properties, session info for the
 * request locale, the telemetry switch from LoomEmitter, the session limit, build versions and
 * feature flags. The PUT writes into whatever settings object getAppSettings returns, and GET also
 * passes that object into its response.
 */
package com.vallalor.loom.rest.resources;

import com.vallalor.loom.common.telemetry.LoomEmitter;
import com.vallalor.loom.rest.api.configuration.AppConfigurationResponse;
import com.vallalor.loom.rest.api.configuration.IFeatureFlagsProvider;
import com.vallalor.loom.rest.api.configuration.SessionInfoProvider;
import com.vallalor.loom.rest.spring.AppLifecycle;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.vallalor.loom.rest.spring.MaestroAppConfigurationProperties;
import com.vallalor.loom.vizportal.webClientApi.entities.SessionInfoResponse;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "configuration", description = "App Configuration API")
@RequestMapping(value = "/api/configuration")
@RestController
@Conditional(EnableRestApiCondition.class)
public class AppConfigurationResource {

    @Autowired
    private MaestroAppConfigurationProperties appConfigurationProperties;

    @Autowired
    private AppLifecycle appLifecycle;

    @Autowired
    private IFeatureFlagsProvider featureFlagsProvider;

    @Autowired
    private SessionInfoProvider sessionInfoProvider;

    /**
     * Bound from maestro.sessionmanagement.maxConcurrentSessionPerUser, falling back to 4 when the
     * property is not set.
     */
    @Value("${maestro.sessionmanagement.maxConcurrentSessionPerUser:4}")
    private Long maxConcurrentSessionPerUser;

    @Operation(summary = "getConfiguration", operationId = "getConfiguration")
    @RequestMapping(method = RequestMethod.GET)
    @Instrumented("getConfiguration")
    public AppConfigurationResponse getConfiguration(HttpServletRequest httpRequest) {
        AppConfigurationResponse response = new AppConfigurationResponse();
        // Fetched first and only once, because the same session info is placed in the response and
        // also chooses the feature flags below, so the two always agree.
        SessionInfoResponse sessionInfoResponse =
                sessionInfoProvider.getSessionInfoResponse(httpRequest.getLocale());
        // The raw settings are passed together with the session provider, the telemetry switch,
        // the per-user session cap and the request locale.
        response.setAppSettings(
                appConfigurationProperties.getAppSettings(),
                sessionInfoProvider,
                LoomEmitter.getInstance().getEnabled(),
                maxConcurrentSessionPerUser,
                httpRequest.getLocale());
        response.setVersionInfo(appLifecycle.getAppBuildVersion(), appLifecycle.getAppExternalVersion());
        response.setSessionInfoResponse(sessionInfoResponse);
        // Flags are resolved from this request's session info, so different sessions can receive
        // different flags; a null sessionInfoResponse would throw a NullPointerException here.
        response.setFeatureFlags(featureFlagsProvider.getFeatureFlags(sessionInfoResponse.getSessionInfo()));
        return response;
    }

    // Updates only the in-memory app settings.
    @Operation(summary = "formattersLocale", operationId = "updateFormattersLocale")
    @RequestMapping(value = "/appSettings/formattersLocale/{formattersLocale}", method = RequestMethod.PUT)
    public void updateFormattersLocaleSetting(@PathVariable("formattersLocale") String formattersLocale) {
        // The path segment is stored exactly as given, and the void return makes Spring answer
        // with 200 and an empty body.
        appConfigurationProperties.getAppSettings().setFormattersLocale(formattersLocale);
    }
}

/*
 * Provides three endpoints under /api/oauth/ that forward OAuth work to IOAuthService. Each call
 * is paired with the FlowEditSession from PrepAppContext. The endpoints start authentication for a
 * provider, cancel desktop authentication and list desktop OAuth credentials. Only authenticate
 * checks its input, and cancel logs and swallows any failure, so its caller sees a normal
 * completion either way.
 */
package com.vallalor.loom.rest.resources;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateResultPresModel;
import com.vallalor.loom.rest.services.IOAuthService;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.vallalor.minerva.utils.OAuthCredential;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "oauth", description = "OAuth API")
@RequestMapping("/api/oauth/")
@RestController
@Conditional({ EnableRestApiCondition.class })
public class OAuthResource {
    private static Logger logger = LoggerFactory.getLogger(OAuthResource.class);

    @Nonnull
    private final IOAuthService oAuthService;

    @Nonnull
    private final PrepAppContext appContext;

    @Autowired
    public OAuthResource(@Nonnull IOAuthService oAuthService, @Nonnull PrepAppContext appContext) {
        this.oAuthService = oAuthService;
        this.appContext = appContext;
    }

    @Operation(summary = "authenticate", operationId = "authenticate")
    @RequestMapping(value = "/authenticate", method = RequestMethod.POST)
    @Instrumented("authenticate")
    public AuthenticateResultPresModel authenticate(
            @Parameter(required = true) @RequestBody(required = true) AuthenticateParamsPresModel params) {
        // Both checks throw NullPointerException before anything is logged or the service is
        // called. provider is read as a public field of the params model.
        Preconditions.checkNotNull(params);
        Preconditions.checkNotNull(params.provider);
        logger.info("Authenticating the provider {}", params.provider);

        // The service's result model is returned directly as the response body.
        return oAuthService.authenticate(params, appContext.getFlowEditSession());
    }

    @Operation(summary = "cancelAuthenticationDesktop", operationId = "cancelAuthenticationDesktop")
    @RequestMapping(value = "/cancelAuthenticationDesktop", method = RequestMethod.DELETE)
    @Instrumented("cancelAuthenticationDesktop")
    public void cancelAuthenticationDesktop() {
        // Any exception from the service is caught and only its message is logged, so the DELETE
        // returns normally even when cancelling fails.
        try {
            oAuthService.cancelAuthenticationDesktop(appContext.getFlowEditSession());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    @Operation(summary = "listOAuthCredentialsDesktop", operationId = "listOAuthCredentialsDesktop")
    @RequestMapping(value = "/listOAuthCredentialsDesktop", method = RequestMethod.GET)
    @Instrumented("listOAuthCredentialsDesktop")
    public List<OAuthCredential> listOAuthCredentialsDesktop() {
        // Each GET asks the service for the list tied to the caller's current FlowEditSession.
        return oAuthService.listOAuthCredentialsDesktop(appContext.getFlowEditSession());
    }
}

/*
 * A desktop-only REST controller under /api/licensing/. Each handler forwards to the licensing
 * service from LicensingContext and returns that service's result model as is. Activate,
 * activate-with-identity, register, trial and resync first emit a telemetry event with a null
 * payload and the current flow edit session. They get that session through getFlowEditSession,
 * which warns when one exists. Listing, deactivation and the two state reads emit nothing.
 * getLicenseState is the only handler that builds its own response, from two separate service
 * calls.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.telemetry.LoomEmitter;
import com.vallalor.loom.common.telemetry.LtEventType;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseATRParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseATRResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateTrialResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.DeactivateLicenseResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.LookupMultipleEntitlementsResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.RegisterLicenseParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.RegisterLicenseResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.RegistrationInfoResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ResyncLicensesResultPresModel;
import com.vallalor.loom.rest.api.licensing.ExtendedGetLicenseStateResult;
import com.vallalor.loom.rest.api.licensing.ExtendedLicenseStateInfo;
import com.vallalor.loom.rest.impl.LicensingContext;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.UnsupportedEncodingException;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriUtils;

@Tag(name = "license", description = "License API")
@RequestMapping("/api/licensing/")
@RestController
@Conditional(DesktopCondition.class)
public class LicenseResource {

    private static Logger logger = LoggerFactory.getLogger(LicenseResource.class);

    /**
     * Handlers call getLicensingService() on every request rather than keeping a service
     * reference, so whatever service the context holds at call time is used.
     */
    @Nonnull
    private final LicensingContext licensingContext;
    /**
     * Used only to fetch the flow edit session attached to telemetry events.
     */
    private final PrepAppContext prepAppContext;

    @Autowired
    public LicenseResource(@Nonnull LicensingContext licensingContext, PrepAppContext prepAppContext) {
        this.licensingContext = licensingContext;
        this.prepAppContext = prepAppContext;
    }

    @Operation(summary = "getLicenses", operationId = "getLicenses")
    @RequestMapping(value="licenses", method = RequestMethod.GET)
    @Instrumented(value = "getLicenses.licenses")
    @Timed
    public LookupMultipleEntitlementsResultPresModel getLicenses() {
        logger.info("Request received to desktop license keys.");

        return licensingContext.getLicensingService().getLicenses();
    }

    @Operation(summary = "deactivateLicense", operationId = "deactivateLicense")
    @RequestMapping(value="licenses/{productKey}", method = RequestMethod.DELETE)
    @Timed
    public DeactivateLicenseResultPresModel deactivateLicense(@PathVariable("productKey") String productKey) throws UnsupportedEncodingException {
        logger.info("Request received to deactivate a desktop license key.");

        // The key arrives as a path segment and is percent-decoded as UTF-8 before use, so
        // "ABC%2D123" reaches the service as "ABC-123".
        return licensingContext.getLicensingService().deactivateLicense(UriUtils.decode(productKey,"UTF-8"));
    }

    @Operation(summary = "getLicenseState", operationId = "getLicenseState")
    @RequestMapping(value="licenses/licenseState", method = RequestMethod.GET)
    @Instrumented(value = "getLicenseState.licenseState")
    @Timed
    public ExtendedGetLicenseStateResult getLicenseState() {
    	// The base state and the licensed flag come from two separate service calls, each fetching
    	// the service anew.
    	ExtendedGetLicenseStateResult result = new ExtendedGetLicenseStateResult(licensingContext.getLicensingService().getLicenseState());

    	// The extended part is attached after construction with a new info object, and
    	// isProductLicensed is the only field set here.
    	result.extendedLicenseStateInfo = new ExtendedLicenseStateInfo();
    	result.extendedLicenseStateInfo.isProductLicensed = licensingContext.getLicensingService().hasValidLicense();

        return result;
    }

    @Operation(summary = "activateLicense", operationId = "activateLicense")
    @RequestMapping(value="licenses", method = RequestMethod.POST)
    @Instrumented(value = "activateLicense.licenses")
    @Timed
    public ActivateLicenseResultPresModel activateLicense(@Parameter(required = true) @RequestBody(required = true) ActivateLicenseParamsPresModel params) {
        logger.info("Request received to activate a desktop license key.");

        // The event is emitted before the service call, so it is recorded even when activation
        // then throws.
        LoomEmitter.getInstance().emit(LtEventType.ActivateLicense, null, getFlowEditSession());

        return licensingContext.getLicensingService().activateLicense(params);
    }

    @Operation(summary = "activateLicenseATR", operationId = "activateLicenseATR")
    @RequestMapping(value="identity", method = RequestMethod.POST)
    @Instrumented(value = "activateLicenseATR.identity")
    @Timed
    public ActivateLicenseATRResultPresModel activateLicenseAtr(@Parameter(required = true) @RequestBody(required = true) ActivateLicenseATRParamsPresModel params) {
        logger.info("Request received to activate product with identity.");

        // Same order as activateLicense: emit first, then delegate with the request body
        // unchanged.
        LoomEmitter.getInstance().emit(LtEventType.ActivateLicenseAtr, null, getFlowEditSession());

        return licensingContext.getLicensingService().activateLicenseAtr(params);
    }

    @Operation(summary = "registerLicense", operationId = "registerLicense")
    @RequestMapping(value="registrations", method = RequestMethod.POST)
    @Instrumented(value = "registerLicense.registrations")
    @Timed
    public RegisterLicenseResultPresModel registerLicense(@Parameter(required = true) @RequestBody(required = true) RegisterLicenseParamsPresModel params) {
        logger.info("Request received to update registration information.");

        // Registration is reported the same way, before the service sees the parameters.
        LoomEmitter.getInstance().emit(LtEventType.RegisterLicense, null, getFlowEditSession());

        return licensingContext.getLicensingService().registerLicense(params);
    }

    @Operation(summary = "activateTrial", operationId = "activateTrial")
    @RequestMapping(value="activateTrial", method = RequestMethod.POST)
    @Instrumented(value = "activateTrial")
    @Timed
    public ActivateTrialResultPresModel activateTrial() {
        logger.info("Request received to activate a trial.");

        // Emitted ahead of the service call, as with the other write operations.
        LoomEmitter.getInstance().emit(LtEventType.ActivateTrial, null, getFlowEditSession());

        return licensingContext.getLicensingService().activateTrial();
    }

    @Operation(summary = "resyncLicenses", operationId = "resyncLicenses")
    @RequestMapping(value="refreshLicenses", method = RequestMethod.POST)
    @Instrumented(value = "resyncLicenses.refreshLicenses")
    @Timed
    public ResyncLicensesResultPresModel resyncLicenses() {
        logger.info("Request received to refresh (resync) all licenses");

        // Resync also emits first; the service's result is returned without inspection.
        LoomEmitter.getInstance().emit(LtEventType.ResyncLicenses, null, getFlowEditSession());

        return licensingContext.getLicensingService().resyncLicenses();
    }

    @Operation(summary = "getLastRegistrationInfo", operationId = "getLastRegistrationInfo")
    @RequestMapping(value="registrations/registrationInfo", method = RequestMethod.GET)
    @Instrumented(value = "getLastRegistrationInfo.registrationInfo")
    @Timed
    public RegistrationInfoResultPresModel getLastRegistrationInfo() {

        // Neither logs nor emits telemetry, matching the other read-only handlers.
        return licensingContext.getLicensingService().getLastRegistrationInfo();
    }

    /**
     * Returns the app context's session unchanged, null included. A non-null session only produces
     * a warning and is still passed on to the event.
     */
    private FlowEditSession getFlowEditSession() {
        FlowEditSession flowEditSession = prepAppContext.getFlowEditSession();
        if (flowEditSession != null) {
            logger.warn("Carrying out a license operation and FlowEditSession is not null");
        }
        return flowEditSession;
    }
}

/*
 * Exposes draft autosave operations under /api/autosave on desktop builds: saving a draft,
 * removing one and listing the drafts that match a request. Each handler forwards its request body
 * to IAutosaveService, and saving also passes the flow edit session current at that moment. All
 * three handlers are synchronized on the controller instance, which is a singleton bean by
 * default, so the service receives these calls strictly one at a time.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.rest.api.autosave.AutosaveDraftRecord;
import com.vallalor.loom.rest.api.autosave.AutosaveGetDraftRequestBody;
import com.vallalor.loom.rest.api.autosave.AutosaveRemoveDraftRequestBody;
import com.vallalor.loom.rest.api.autosave.AutosaveRemoveDraftResponse;
import com.vallalor.loom.rest.api.autosave.AutosaveSaveDraftRequestBody;
import com.vallalor.loom.rest.api.autosave.AutosaveSaveDraftResponse;
import com.vallalor.loom.rest.services.IAutosaveService;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "autosave", description = "Autosave API")
@RequestMapping(value = "/api/autosave")
@RestController
@Conditional(DesktopCondition.class)
public class AutosaveResource {

    @Nonnull
    private final IAutosaveService autosaveService;

    /**
     * Only used to look up the flow edit session on each save, rather than once at construction,
     * so a save always uses the session active when it runs.
     */
    private final PrepAppContext appContext;

    @Autowired
    public AutosaveResource(@Nonnull IAutosaveService autosaveService, PrepAppContext prepAppContext) {
        this.autosaveService = autosaveService;
        this.appContext = prepAppContext;
    }

    @Timed
    @Operation(summary = "saveDraft", operationId = "saveDraft")
    @RequestMapping(value = "/saveDraft", method = RequestMethod.POST)
    @Instrumented("saveDraft")
    public synchronized AutosaveSaveDraftResponse saveDraft(
            @Parameter(required = true) @RequestBody(required = true)
                    AutosaveSaveDraftRequestBody autosaveSaveDraftRequestBody)
            throws LoomException {

        // A LoomException from the service propagates unchanged to Spring's exception handling.
        return autosaveService.saveDraft(autosaveSaveDraftRequestBody, appContext.getFlowEditSession());
    }

    @Timed
    @Operation(summary = "removeDraft", operationId = "removeDraft")
    @RequestMapping(value = "/removeDraft", method = RequestMethod.POST)
    @Instrumented("removeDraft")
    public synchronized AutosaveRemoveDraftResponse removeDraft(
            @Parameter(required = true) @RequestBody(required = true)
                    AutosaveRemoveDraftRequestBody autosaveRemoveDraftRequestBody) {

        // Shares the same lock as saving, so a draft is never being removed while a save runs.
        return autosaveService.removeDraft(autosaveRemoveDraftRequestBody);
    }

    @Timed
    @Operation(summary = "getAvailableDrafts", operationId = "getAvailableDrafts")
    @RequestMapping(
            value = "getAvailableDrafts",
            method = RequestMethod.POST)
    @Instrumented("getAvailableDrafts")
    public synchronized List<AutosaveDraftRecord> getAvailableDrafts(
            @Parameter(required = true) @RequestBody(required = true)
                    AutosaveGetDraftRequestBody autosaveGetDraftRequestBody) {

        // Streams the service's result into a new List, so the caller receives a List whatever
        // collection type the service returns.
        return autosaveService.getAvailableDrafts(autosaveGetDraftRequestBody).stream()
                .collect(Collectors.toList());
    }
}

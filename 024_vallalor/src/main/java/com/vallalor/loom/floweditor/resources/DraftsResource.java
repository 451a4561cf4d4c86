/*
 * Exposes REST endpoints under /api/drafts for the draft lifecycle: create, manual save, autosave,
 * read, rename, publish to the existing flow, publish as a new or named flow, delete, and fetching
 * a download URL. Each endpoint that receives a document first passes it through
 * MaestroDocumentSanitizer with the flag true, and then delegates to DraftsService. The two
 * publish endpoints also run MaestroDocumentValidator after sanitizing, so validation sees the
 * sanitized document. The controller holds only its injected collaborators.
 */
package com.vallalor.loom.floweditor.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helpers.MaestroDocumentSanitizer;
import com.vallalor.loom.common.helpers.MaestroDocumentValidator;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.resources.model.drafts.CreateDraftRequest;
import com.vallalor.loom.floweditor.resources.model.drafts.PublishDraftAsRequest;
import com.vallalor.loom.floweditor.resources.model.drafts.PublishDraftRequest;
import com.vallalor.loom.floweditor.resources.model.drafts.RenameDraftRequest;
import com.vallalor.loom.floweditor.resources.model.drafts.SaveDraftRequest;
import com.vallalor.loom.floweditor.services.drafts.Draft;
import com.vallalor.loom.floweditor.services.drafts.DraftMetadata;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.floweditor.services.drafts.GetDownloadUrlResult;
import com.vallalor.loom.floweditor.services.drafts.PublishConfiguration;
import com.vallalor.loom.floweditor.services.drafts.PublishedFlowResult;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "drafts", description = "Drafts API")
@RequestMapping("/api/drafts")
@RestController
@Conditional(FlowEditorMode.class)
public class DraftsResource
{
    /**
     * Performs every draft operation. This class only sanitizes, validates and builds publish
     * configuration before delegating.
     */
    private final DraftsService draftsService;

    /**
     * Used only by the two publish endpoints; save, autosave and create skip validation.
     */
    private final MaestroDocumentValidator maestroDocumentValidator;

    public DraftsResource(DraftsService draftsService, MaestroDocumentValidator maestroDocumentValidator)
    {
        this.draftsService = draftsService;
        this.maestroDocumentValidator = maestroDocumentValidator;
    }

    @Timed
    @Operation(summary = "createDraft", operationId = "createDraft")
    @RequestMapping(value = "", method = RequestMethod.POST)
    @Instrumented(value = "createDraft")
    public Draft createDraft(@RequestBody CreateDraftRequest request)
    {
        // The sanitize result is not assigned, so the service receives the same request document
        // object that sanitize was given.
        MaestroDocumentSanitizer.sanitize(request.getDoc(), true);
        // Returns the full Draft, while save and rename return only DraftMetadata.
        return draftsService.createNewDraft(request.getProjectLuid(), request.getDoc());
    }

    @Timed
    @Operation(summary = "saveDraft", operationId = "saveDraft")
    @RequestMapping(value = "/{draftLuid}", method = RequestMethod.POST)
    @Instrumented(value = "saveDraft")
    public DraftMetadata saveDraft(@PathVariable("draftLuid") String draftLuid, @RequestBody SaveDraftRequest request)
    {
        MaestroDocumentSanitizer.sanitize(request.getDoc(), true);
        // The client's draftVersion goes along with the document; the final false separates a
        // manual save from autosave, which shares this update call.
        return draftsService.update(draftLuid, request.getDraftVersion(), request.getDoc(), false);
    }

    @Timed
    @Operation(summary = "autosaveDraft", operationId = "autosaveDraft")
    @RequestMapping(value = "/{draftLuid}/autosave", method = RequestMethod.POST)
    @Instrumented(value = "autosaveDraft.autosave")
    public DraftMetadata autosaveDraft(@PathVariable("draftLuid") String draftLuid, @RequestBody SaveDraftRequest request)
    {
        MaestroDocumentSanitizer.sanitize(request.getDoc(), true);
        // Identical to saveDraft except that the final flag is true; that flag is the only
        // difference between the two endpoints.
        return draftsService.update(draftLuid, request.getDraftVersion(), request.getDoc(), true);
    }

    @Timed
    @Operation(summary = "getDraft", operationId = "getDraft")
    @RequestMapping(value = "/{draftLuid}", method = RequestMethod.GET)
    @Instrumented(value = "getDraft")
    public Draft getDraft(@PathVariable("draftLuid") String draftLuid)
    {
        // The read path sends the stored draft back without sanitizing it.
        return draftsService.getDraft(draftLuid);
    }

    @Timed
    @Operation(summary = "renameDraft", operationId = "renameDraft")
    @RequestMapping(value = "/{draftLuid}/rename", method = RequestMethod.POST)
    @Instrumented(value = "renameDraft.rename")
    public DraftMetadata renameDraft(@PathVariable("draftLuid") String draftLuid,
                                        @RequestBody RenameDraftRequest request)
    {
        // Rename carries only the new name, with no document or version, so nothing is sanitized
        // or validated.
        return draftsService.rename(draftLuid, request.getName());
    }

    @Timed
    @Operation(summary = "publishDraft", operationId = "publishDraft")
    @RequestMapping(value = "/{draftLuid}/publish", method = RequestMethod.POST)
    @Instrumented(value = "publishDraft.publish")
    public PublishedFlowResult publishDraft(@PathVariable("draftLuid") String draftLuid,
                                            @RequestBody PublishDraftRequest request) throws LoomException
    {
        MaestroDocumentSanitizer.sanitize(request.getDoc(), true);
        // If validation throws, publish is never called, so an invalid document reaches no flow.
        maestroDocumentValidator.validate(request.getDoc());

        // description is not persisted when publishing an existing draft
        PublishConfiguration metadata = new PublishConfiguration(null, request.getFlowGraph(),
                request.getSvgThumbnail(), true, request.getCredentialsEmbedMode());
        // The fourth configuration argument, which publishDraftAs fills from shouldOverride(), is
        // fixed to true here.
        return draftsService.publish(draftLuid, request.getDraftVersion(), request.getDoc(), metadata);
    }

    @Timed
    @Operation(summary = "publishDraftAs", operationId = "publishDraftAs")
    @RequestMapping(value = "/{draftLuid}/publishAs", method = RequestMethod.POST)
    @Instrumented(value = "publishDraftAs.publishAs")
    public PublishedFlowResult publishDraftAs(@PathVariable("draftLuid") String draftLuid,
                                              @RequestBody PublishDraftAsRequest request) throws LoomException
    {
        MaestroDocumentSanitizer.sanitize(request.getDoc(), true);
        maestroDocumentValidator.validate(request.getDoc());

        // Unlike publishDraft, the description and the override choice come from the request.
        PublishConfiguration metadata = new PublishConfiguration(request.getDescription(), request.getFlowGraph(),
                request.getSvgThumbnail(), request.shouldOverride(), request.getCredentialsEmbedMode());

        // The target project and flow name come from the request body, while the draft itself is
        // still identified by the path LUID and version.
        return draftsService.publishAs(request.getProjectLuid(), request.getFlowName(), draftLuid, request.getDraftVersion(), request.getDoc(), metadata);
    }

    /**
     * Served as HTTP DELETE on the /delete subpath, not on the bare draft path.
     */
    @Timed
    @Operation(summary = "deleteDraft", operationId = "deleteDraft")
    @RequestMapping(value = "/{draftLuid}/delete", method = RequestMethod.DELETE)
    @Instrumented(value = "deleteDraft.delete")
    public boolean deleteDraft(@PathVariable("draftLuid") String draftLuid)
    {
        // The service's boolean is returned directly as the response body.
        return draftsService.delete(draftLuid);
    }

    @Timed
    @Operation(summary = "getDownloadUrl", operationId = "getDownloadUrl")
    @RequestMapping(value = "/{draftLuid}/downloadUrl", method = RequestMethod.GET)
    @Instrumented(value = "getDraftDownloadUrl")
    public GetDownloadUrlResult getDownloadUrl(@PathVariable("draftLuid") String draftLuid)
    {
        // The result is returned unchanged; building the URL is left entirely to the service.
        return draftsService.getDownloadUrl(draftLuid);
    }
}

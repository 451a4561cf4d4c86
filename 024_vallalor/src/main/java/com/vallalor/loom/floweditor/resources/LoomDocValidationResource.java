/*
 * Validates a flow document posted from the web editor to POST /api/loomDocValidation. The handler
 * first applies any parameter overrides to the document's current values and sanitizes the
 * document. It then takes the directory of a file name placed inside the edit session's draft
 * embedded-files location. Finally it passes the document, that directory, the request locale, the
 * output-validation options and the caller's authentication info and session to
 * LoomDocValidatorService.
 */
package com.vallalor.loom.floweditor.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helpers.MaestroDocumentSanitizer;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.rest.api.loomDocValidation.LoomDocValidationRequest;
import com.vallalor.loom.rest.api.loomDocValidation.LoomDocValidationResponse;
import com.vallalor.loom.rest.services.LoomDocValidatorService;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "loomDocValidation")
@RequestMapping(value = "/api/loomDocValidation")
@Conditional(FlowEditorMode.class)
@RestController("FlowEditorLoomDocValidationResource")
public class LoomDocValidationResource {

	/**
	 * Performs the actual validation; this resource only prepares its inputs.
	 */
	private final LoomDocValidatorService loomDocValidatorService;

	private final PrepAppContext appContext;

    @Nonnull
    private final DraftsService draftsService;
	
	@Autowired
	public LoomDocValidationResource(
			LoomDocValidatorService loomDocValidatorService,
			PrepAppContext appContext,
			@Nonnull DraftsService draftsService) {
		this.loomDocValidatorService = loomDocValidatorService;
		this.appContext = appContext;
        this.draftsService = draftsService;
	}
	
	@Timed
	@Operation(operationId = "validateLoomDoc", summary = "validateLoomDoc")
	@RequestMapping(method = RequestMethod.POST)
	@Instrumented("validateLoomDoc")
	public LoomDocValidationResponse validateLoomDoc(
			@Parameter(description = "docValidationRequest") @RequestBody LoomDocValidationRequest loomDocValidationRequest,
			HttpServletRequest request) throws LoomException {
        if (loomDocValidationRequest != null) {
            if (loomDocValidationRequest.getParameterOverrides() != null) {
                // The overrides replace the current values of the document's parameters as a
                // whole. When the request has no overrides, the document keeps its own values.
                loomDocValidationRequest.getLoomDoc().getParameters().setCurrentValues(loomDocValidationRequest.getParameterOverrides());
            }
            // Sanitizing runs after the overrides so that it sees the final parameter values.
            MaestroDocumentSanitizer.sanitize(loomDocValidationRequest.getLoomDoc());
        }

        // The draft directory is looked up from the session's draft id, and the file name is
        // joined onto it only so that LoomFileUtils.getDirectory can turn it back into a
        // directory.
        FlowEditSession flowEditSession = appContext.getFlowEditSession();
        Path location = draftsService.getEmbeddedFilesLocation(flowEditSession.getDraftId());
        Path fakeFile = Paths.get(location.toString(), "fakeLocalFile");

        // A new default DisplayProps is created for every validation.
        DisplayProps displayProps = new DisplayProps();
        String localFileName = fakeFile.toString();
        File loomDir = LoomFileUtils.getDirectory(localFileName);
        LoomDoc loomDoc = loomDocValidationRequest.getLoomDoc();
        // The overwrite-check flag and the list of output nodes are passed on from the request
        // unchanged.
        boolean validateOutputOverwriteStatus = loomDocValidationRequest.getValidateOutputOverwriteStatus();
        List<String> outputNodesToValidate = loomDocValidationRequest.getOutputNodesToValidate();
        return loomDocValidatorService.validateLoomDoc(loomDoc, loomDir.toPath(),
                request.getLocale(), displayProps, validateOutputOverwriteStatus, outputNodesToValidate, appContext.getAuthenticationInfo(),
                appContext.getFlowEditSession());
	}
}

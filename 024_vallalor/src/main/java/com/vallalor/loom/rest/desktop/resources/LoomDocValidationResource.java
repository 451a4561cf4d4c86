/*
 * Desktop-only REST controller that validates a loom document before it is run. It applies any
 * parameter overrides from the request as the document's current values and then sanitizes the
 * document. It resolves a working directory from the request's file path, falling back to "." when
 * none is given. Everything is then handed to LoomDocValidatorService, together with a fresh
 * DisplayProps, the output-overwrite check flag, the list of output nodes to check, and the
 * authentication info and flow edit session from PrepAppContext. The HTTP method only extracts the
 * locale, so other code can call the overload directly.
 */
package com.vallalor.loom.rest.desktop.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helpers.MaestroDocumentSanitizer;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.exceptions.UnknownParameterException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.rest.api.loomDocValidation.LoomDocValidationRequest;
import com.vallalor.loom.rest.api.loomDocValidation.LoomDocValidationResponse;
import com.vallalor.loom.rest.services.LoomDocValidatorService;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "loomDocValidation", description = "Loom Doc Validation API")
@RequestMapping("/api/loomDocValidation")
@Conditional(DesktopCondition.class)
@RestController("DesktopLoomDocValidationResource")
public class LoomDocValidationResource {
    private final LoomDocValidatorService loomDocValidatorService;
    private final PrepAppContext appContext;

    @Autowired
    public LoomDocValidationResource(LoomDocValidatorService loomDocValidatorService, PrepAppContext appContext) {
        this.loomDocValidatorService = loomDocValidatorService;
        this.appContext = appContext;
    }

    @Timed
    @Operation(summary = "validateLoomDoc",
      operationId = "validateLoomDoc")
    @RequestMapping(method = RequestMethod.POST)
    @Instrumented("validateLoomDoc")
    public LoomDocValidationResponse validateLoomDoc(
      @Parameter(description = "docValidationRequest") @RequestBody LoomDocValidationRequest loomDocValidationRequest,
      HttpServletRequest request
    ) throws LoomException {

        Locale locale = request.getLocale();
        // Delegates to the overload so HTTP and direct callers share one path.
        return validateLoomDoc(loomDocValidationRequest, locale);
    }

    public LoomDocValidationResponse validateLoomDoc(LoomDocValidationRequest loomDocValidationRequest, Locale locale)
            throws InvalidMaestroDocumentException, UnknownParameterException, LoomIOException {

        if (loomDocValidationRequest != null) {
            // With no overrides, the document keeps the current parameter values it arrived with.
            if (loomDocValidationRequest.getParameterOverrides() != null) {
                loomDocValidationRequest.getLoomDoc().getParameters().setCurrentValues(loomDocValidationRequest.getParameterOverrides());
            }

            // Sanitizing after the overrides are applied means the override values are covered by
            // the sanitizer as well.
            MaestroDocumentSanitizer.sanitize(loomDocValidationRequest.getLoomDoc());
        }

        // A new DisplayProps is created on each call, so no display state is shared between
        // validations.
        DisplayProps displayProps = new DisplayProps();

        String localFileName = loomDocValidationRequest.getFilePath();
        // StringUtils.isEmpty is true for both null and "". For example, a request with filePath
        // "" resolves from ".".
        if (StringUtils.isEmpty(localFileName)) {
            localFileName = ".";
        }

        // The directory comes from the file path, not the path itself. It is passed on as a Path,
        // which the validator can use to resolve file locations.
        File loomDir = LoomFileUtils.getDirectory(localFileName);

        LoomDoc loomDoc = loomDocValidationRequest.getLoomDoc();
        boolean validateOutputOverwriteStatus = loomDocValidationRequest.getValidateOutputOverwriteStatus();
        // This list narrows which output nodes are checked. It is passed through as given,
        // including when it is null.
        List<String> outputNodesToValidate = loomDocValidationRequest.getOutputNodesToValidate();

        return loomDocValidatorService.validateLoomDoc(loomDoc, loomDir.toPath(), locale, displayProps, validateOutputOverwriteStatus, outputNodesToValidate, appContext.getAuthenticationInfo(), appContext.getFlowEditSession());
    }
}

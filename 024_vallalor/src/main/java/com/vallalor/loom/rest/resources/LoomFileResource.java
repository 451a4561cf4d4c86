/*
 * A desktop-only controller that loads and saves flow documents on /api/flows, with GET for load
 * and POST for save. Both handlers delegate to FileService. The @ExceptionHandler methods apply to
 * exceptions thrown by this controller's handlers. Each turns one exception type into a
 * RestErrorMsg with a fixed error id and status. Invalid relative paths and unsupported document
 * features give 422, java.io.FileNotFoundException gives 403, and FileNotFoundLoomException gives
 * 404. Any other exception is left to Spring's default handling.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.InvalidRelativePathException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.rest.api.RestErrorMsg;
import com.vallalor.loom.rest.api.SaveDocParams;
import com.vallalor.loom.rest.services.FileService;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Desktop CRUD resources
 *
 */
@Tag(name = "flows", description = "Loom File API")
@RequestMapping("/api/flows")
@RestController
@Conditional(DesktopCondition.class)
public class LoomFileResource {

    /**
     * Constructor-injected; every endpoint here is a thin pass-through to this service.
     */
    @Nonnull
    private final FileService fileService;

    @Autowired
    public LoomFileResource(FileService fileService) {
        this.fileService = fileService;
    }

    /**
     * Loads an existing flow file through the file service.
     *
     * @param localFileName - local flow file name with a path.
     * @return - the document representing the flow file.
     */
    @Timed
    @Operation(summary = "getDoc", operationId = "getDoc")
    @RequestMapping(method = RequestMethod.GET)
    @Instrumented(value = "getDoc")
    public MaestroDocument getDoc(@RequestParam(value = "localFile", required = false) String localFileName)
            throws FileNotFoundLoomException, LoomIOException, InvalidRelativePathException {
        // localFile is optional, so localFileName may be null. It is passed straight on, and the
        // service decides what a missing name means.
        return fileService.getDoc(localFileName);
    }

    /*
    Saves the provided document into a flow file through the file service.
    @param localFileName - the flow file name
    @return - the document representing the saved flow file.
    */
    @Timed
    @Operation(summary = "saveDoc", operationId = "saveDoc")
    @RequestMapping(method = RequestMethod.POST)
    @Instrumented(value = "saveDoc")
    public MaestroDocument saveDoc(@RequestParam(value = "localFile", required = false) String localFileName, @Parameter(description = "params")
                                   @RequestBody SaveDocParams params) throws MaestroDocumentException, IOException {
        // The body is unpacked into separate arguments: source path, document, whether to switch
        // to the destination file, and the SVG thumbnail. localFileName may again be null.
        return fileService.saveDoc(localFileName, params.getSourceFilePath(), params.getMaestroDocument(),
                                   params.getShouldSwitchToDestFile(), params.getSvgThumbnail());
    }

    /**
     * Both document-content problems, a bad relative path and unsupported features, map to 422
     * with the exception message passed through as the error text.
     */
    @ExceptionHandler(InvalidRelativePathException.class)
    public ResponseEntity<RestErrorMsg> handleInvalidRelativePathException(InvalidRelativePathException e) {
        String errorStr = e.getMessage();
        String errorId = "InvalidRelativePathException";
        // The error id is a fixed string, so clients can tell which case applied even though the
        // status is the same.
        return new ResponseEntity(new RestErrorMsg(errorStr, errorId), HttpStatus.UNPROCESSABLE_ENTITY);
    }

    @ExceptionHandler(UnsupportedDocumentFeaturesException.class)
    public ResponseEntity<RestErrorMsg> handleUnsupportedDocumentFeaturesException(UnsupportedDocumentFeaturesException e) {
        String errorStr = e.getMessage();
        String errorId = "UnsupportedDocumentFeaturesException";
        return new ResponseEntity(new RestErrorMsg(errorStr, errorId), HttpStatus.UNPROCESSABLE_ENTITY);
    }

    /**
     * A plain java.io.FileNotFoundException is reported as 403 with id "FileAccessException". This
     * differs from the Loom-specific not-found exception below, which gives 404.
     */
    @ExceptionHandler(FileNotFoundException.class)
    public ResponseEntity<RestErrorMsg> handleFileAccessException(FileNotFoundException exception) {
        String errorStr = exception.getMessage();
        String errorId = "FileAccessException";
        return new ResponseEntity(new RestErrorMsg(errorStr, errorId), HttpStatus.FORBIDDEN);
    }

    /**
     * FileNotFoundLoomException is the Loom-specific not-found exception and maps to 404.
     */
    @ExceptionHandler(FileNotFoundLoomException.class)
    public ResponseEntity<RestErrorMsg> handleFileNotFoundException(FileNotFoundLoomException exception) {
        String errorStr = exception.getMessage();
        String errorId = "FileNotFoundException";
        return new ResponseEntity(new RestErrorMsg(errorStr, errorId), HttpStatus.NOT_FOUND);
    }


}

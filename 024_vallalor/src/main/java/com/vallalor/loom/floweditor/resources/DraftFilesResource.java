/*
 * Receives a streamed multipart upload for one draft. It parses the JSON part that describes the
 * files, then matches each later part by field name to its entry and passes that entry and the
 * part's stream to IFileUploadService. Per-file results are collected by field name and returned
 * together with the latest draft metadata that any upload reported. Malformed requests are logged
 * with a client-error status, storage quota failures are rethrown with their code and parameters,
 * and other failures are wrapped in FatalFileUploadException.
 */
package com.vallalor.loom.floweditor.resources;

import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.resources.model.fileUpload.FileUploadRequest;
import com.vallalor.loom.floweditor.resources.model.fileUpload.FileUploadResponse;
import com.vallalor.loom.floweditor.services.drafts.DraftMetadata;
import com.vallalor.loom.floweditor.services.exceptions.StorageQuotaException;
import com.vallalor.loom.floweditor.services.fileUpload.FileUploadRequestDetail;
import com.vallalor.loom.floweditor.services.fileUpload.FileUploadResponseDetail;
import com.vallalor.loom.floweditor.services.fileUpload.FileUploadResult;
import com.vallalor.loom.floweditor.services.fileUpload.IFileUploadService;
import com.vallalor.loom.rest.exceptions.FatalFileUploadException;
import com.vallalor.loom.rest.exceptions.InvalidFileUploadException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.fileupload2.core.FileItemInput;
import org.apache.commons.fileupload2.core.FileItemInputIterator;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Endpoint for file upload.
 *
 */
@Tag(name = "draftFilesApi")
@RequestMapping("/api/drafts/{draftLuid}/files")
@RestController
@Conditional(FlowEditorMode.class)
public class DraftFilesResource
{
    /** field name for the request json */
    private static final String FILE_UPLOAD_REQUEST_FIELD_NAME = "file-upload-request";

    /**
     * Handles the storage of each individual file part and reports per-file details and, at times,
     * updated draft metadata.
     */
    @Nonnull
    private final IFileUploadService fileUploadService;

    private static Logger logger = LoggerFactory.getLogger(DraftFilesResource.class);

    @Autowired
    public DraftFilesResource(@Nonnull IFileUploadService fileUploadService)
    {
        this.fileUploadService = fileUploadService;
    }

    /**
     * Takes the raw HttpServletRequest instead of a bound body so that the multipart stream can be
     * read part by part.
     */
    @Operation(summary = "uploadFiles", operationId = "uploadFiles")
    @RequestMapping(method = RequestMethod.POST)
    @Instrumented(value = "uploadFiles")
    public FileUploadResponse uploadFiles(@PathVariable("draftLuid") String draftLuid, HttpServletRequest request)
        throws FatalFileUploadException
    {
        // Keyed by the part's field name. A repeated field name overwrites the earlier entry, so
        // only the last result for that name is returned.
        Map<String, FileUploadResponseDetail> responseDetailMap = new HashMap<>();
        // Stays null when there are no file parts or when no upload reports metadata.
        DraftMetadata draftMetadata = null;

        try
        {
            // A request that is not multipart skips all parsing and gets an empty map with null
            // metadata instead of an error.
            if(JakartaServletFileUpload.isMultipartContent(request))
            {
                JakartaServletFileUpload upload = new JakartaServletFileUpload();
                // The iterator hands out parts in the order they were sent, so each file is
                // uploaded from its stream inside the loop before the next part is requested.
                FileItemInputIterator iterator = upload.getItemIterator(request);

                // the first part is the json request, subsequent parts are files
                if(!iterator.hasNext())
                {
                    // Covers a multipart body with no parts at all; it uses a different error code
                    // from the wrong-name case below.
                    ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(1459822052),
                            TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT);
                    logger.error("Expected a file-upload-request multipart item ({})", serverStatusInfo);
                    throw new InvalidFileUploadException(serverStatusInfo);
                }

                FileItemInput item = iterator.next();
                String name = item.getFieldName();

                // The first part must carry exactly this field name. A file sent first is
                // rejected, not skipped.
                if(!name.equals(FILE_UPLOAD_REQUEST_FIELD_NAME))
                {
                    ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(2087514368),
                            TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT);
                    logger.error("Expected a file-upload-request multipart item ({})", serverStatusInfo);
                    throw new InvalidFileUploadException(serverStatusInfo);
                }

                // The parsed files map is then looked up once for every later part; a JSON parse
                // failure falls into the generic catch below.
                FileUploadRequest fileUploadRequest = LoomLoader.OBJECT_MAPPER.readValue(item.getInputStream(), FileUploadRequest.class);

                while(iterator.hasNext())
                {
                    item = iterator.next();
                    // the field name of a file part is the key into the request's file map
                    String fileName = item.getFieldName();
                    logger.info("streamUpload: name={}", fileName);

                    // An unknown field name stops the whole request, and files already handled
                    // earlier in the loop are not rolled back here.
                    FileUploadRequestDetail requestDetail = fileUploadRequest.getFiles().get(fileName);

                    if( requestDetail == null)
                    {
                        ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(659285480),
                                TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT);
                        logger.error("Could not find file {} in file-upload-request map ({})", fileName, serverStatusInfo);
                        throw new InvalidFileUploadException(serverStatusInfo);
                    }

                    FileUploadResult result = fileUploadService.uploadFile(draftLuid, requestDetail, item.getInputStream());
                    // write the metadata for this file
                    responseDetailMap.put(fileName, result.getResponseDetail());
                    // Only non-null metadata replaces the held value. For example, if file A
                    // reports metadata M and file B reports null, M is returned.
                    if(result.getDraftMetadata() != null)
                    {
                        draftMetadata = result.getDraftMetadata();
                    }
                }
            }
        }
        catch (StorageQuotaException ex) {
            // This clause comes before the generic handler, so quota failures keep their type,
            // error code and parameters instead of being reported as fatal.
            logger.info("Storage quota exceeded during file upload");
            throw new StorageQuotaException(ex.getErrorCode(), ex.getParams());
        }
        catch (Exception ex)
        {
            // Catches any other exception raised in the try block, including stream and JSON
            // errors, logs it with the cause, and wraps it.
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(298197920),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
            logger.error("Failure during file upload ({})", serverStatusInfo, ex);
            throw new FatalFileUploadException(serverStatusInfo, ex);
        }

        // The per-file map and the last reported metadata are returned together; the map can be
        // partial only when the loop finished normally.
        return new FileUploadResponse(responseDetailMap, draftMetadata);
    }
}

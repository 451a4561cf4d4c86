/*
 * Resolves the document directory in flow editor mode to the embedded files location of the draft
 * behind the current flow edit session. Spring registers it only when the FlowEditorMode condition
 * matches, under its own bean name, so it can sit beside other strategies for the same contract.
 */
package com.vallalor.loom.rest.api.getDocumentPath;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component("GetFlowEditorEmbeddedFilesPathStrategy")
@Conditional(FlowEditorMode.class)
public class GetFlowEditorEmbeddedFilesPathStrategy implements GetDocumentPathStrategy{

    private final DraftsService draftsService;

    @Autowired
    public GetFlowEditorEmbeddedFilesPathStrategy(DraftsService draftsService) {
        this.draftsService = draftsService;
    }

    @Override
    public Path getDocumentPath(final PrepAppContext appContext, String filePath) throws LoomException {
        // The filePath argument is not used; the result depends only on the session's draft id.
        FlowEditSession flowEditSession = appContext.getFlowEditSession();

        return draftsService.getEmbeddedFilesLocation(flowEditSession.getDraftId());
    }

}

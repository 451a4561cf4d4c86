/*
 * Saves, removes and lists autosave drafts, each driven by its own request body type.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.rest.api.autosave.AutosaveDraftRecord;
import com.vallalor.loom.rest.api.autosave.AutosaveGetDraftRequestBody;
import com.vallalor.loom.rest.api.autosave.AutosaveRemoveDraftRequestBody;
import com.vallalor.loom.rest.api.autosave.AutosaveRemoveDraftResponse;
import com.vallalor.loom.rest.api.autosave.AutosaveSaveDraftRequestBody;
import com.vallalor.loom.rest.api.autosave.AutosaveSaveDraftResponse;

import java.util.List;

import javax.annotation.Nonnull;

public interface IAutosaveService {
    /**
     * Only saving takes a FlowEditSession and declares LoomException; removing and listing take
     * just their request body.
     */
    AutosaveSaveDraftResponse saveDraft(@Nonnull AutosaveSaveDraftRequestBody request, FlowEditSession session) throws LoomException;

    AutosaveRemoveDraftResponse removeDraft(@Nonnull AutosaveRemoveDraftRequestBody request);

    /**
     * Returns the draft records that match the given request.
     */
    List<AutosaveDraftRecord> getAvailableDrafts(@Nonnull AutosaveGetDraftRequestBody request);
}

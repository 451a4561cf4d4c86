package com.vallalor.loom.floweditor.services.drafts;

/** Collection of draft related error messages. */
public final class DraftErrors {

    /**
     * Values are error code strings rather than display text. Editing one changes the code itself,
     * not just its wording.
     */
    public static final String DRAFT_EMBED_FILE_ERROR = "DraftEmbedError";

    /** RenameDraft service call failed */
    public static final String DRAFT_RENAME_ERROR = "DraftRenameError";

    /** Could not find a draft with the given draftLuid */
    public static final String DRAFT_NOT_FOUND = "DraftNotFoundError";

    /** The draft version retrieved does not match the draft version supplied to update */
    public static final String DRAFT_VERSION_CONFLICT = "DraftVersionConflictError";

    public static final String DRAFT_OVERRIDE_NOT_ERROR = "DraftPublishOverrideError";

    public static final String NO_PUBLISH_DESTINATION = "DraftPublishDestinationUnknownError";

    public static final String SESSION_STATE_UPDATE_ERROR = "SessionStateUpdateError";

    public static final String DRAFT_NOT_FOUND_FOR_FLOW = "DraftForFlowNotFoundError";

    private DraftErrors() {}
}

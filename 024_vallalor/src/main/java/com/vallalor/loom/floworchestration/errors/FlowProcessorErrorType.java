/*
 * Error kinds of a server flow run. Each kind carries five flags (user can fix, admin can fix,
 * comes from the flow document, comes from outside, transient) and an error source used for status
 * reporting. The getters return the constructor values unchanged.
 */
package com.vallalor.loom.floworchestration.errors;

import com.elverel.server.status.reporting.TableauErrorSource;

/**
 * Kinds of errors a flow run on the server (the flow processor) reports, with who can fix them
 * and where they come from.
 */
public enum FlowProcessorErrorType {
    //                      userFix adminFix flowDoc external transient source
    FLOW_DOCUMENT_ERROR(     true,   false,   true,   false,   false,    TableauErrorSource.Content),
    FLOW_COMPILE_ERROR(      true,   false,   true,   false,   false,    TableauErrorSource.Content),
    CONNECTION_ERROR(        true,   false,   false,  true,    false,    TableauErrorSource.DataSource),
    /**
     * The only kind an admin can fix.
     */
    CONFIGURATION_ERROR(     false,  true,    false,  false,   false,    TableauErrorSource.Configuration),
    /**
     * The only transient kind, and one of the two external kinds along with CONNECTION_ERROR.
     */
    SERVICE_UNAVAILABLE(     false,  false,   false,  true,    true,     TableauErrorSource.System),
    USER_ERROR(              true,   false,   false,  false,   false,    TableauErrorSource.Client),
    /**
     * The fallback kind: every flag is false, so it is neither user-fixable, admin-fixable,
     * external nor transient.
     */
    SYSTEM_ERROR(            false,  false,   false,  false,   false,    TableauErrorSource.System);

    private final boolean canUserFix;
    private final boolean canAdminFix;
    private final boolean flowDocumentError;
    private final boolean externalError;
    private final boolean transientError;
    private final TableauErrorSource tableauErrorSource;

    FlowProcessorErrorType(boolean canUserFix, boolean canAdminFix, boolean flowDocumentError, boolean externalError,
                           boolean transientError, TableauErrorSource tableauErrorSource) {
        this.canUserFix = canUserFix;
        this.canAdminFix = canAdminFix;
        this.flowDocumentError = flowDocumentError;
        this.externalError = externalError;
        this.transientError = transientError;
        this.tableauErrorSource = tableauErrorSource;
    }

    public boolean canUserFix() {
        return canUserFix;
    }

    public boolean canAdminFix() {
        return canAdminFix;
    }

    public boolean isFlowDocumentError() {
        return flowDocumentError;
    }

    public boolean isExternalError() {
        return externalError;
    }

    public boolean isTransientError() {
        return transientError;
    }

    public TableauErrorSource tableauErrorSource() {
        return tableauErrorSource;
    }
}

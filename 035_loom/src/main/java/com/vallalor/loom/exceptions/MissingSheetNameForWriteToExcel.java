/*
 * Node property error for writing to Excel without a sheet name. The caller chooses which property
 * path is flagged, and true is passed to NodePropertyError.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class MissingSheetNameForWriteToExcel extends NodePropertyError {
    public MissingSheetNameForWriteToExcel(@Nonnull TableauErrorCode errorCode, String property) {
        super(errorCode, true, property);
    }
}

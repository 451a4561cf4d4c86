/*
 * Node property error for a sheet name, built from an error code and the offending name, and
 * adding no state of its own.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * Exception thrown when an Excel sheet name is malformatted.
 */
public class SheetNameMalformattedForWriteToExcel extends NodePropertyError {

    /**
     * The error code, the literal true and the sheet name go straight to the parent constructor.
     * All handling of the name happens there.
     */
    public SheetNameMalformattedForWriteToExcel(@Nonnull final TableauErrorCode tableauErrorCode, String sheetName) {
        super(tableauErrorCode, true, sheetName);
    }
}

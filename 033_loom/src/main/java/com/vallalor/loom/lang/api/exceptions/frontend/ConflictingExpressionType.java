/*
 * A user-facing error for one expression that carries two conflicting type restrictions. It builds
 * a Content / INVALID_ARGUMENT status from the given error code and keeps both restrictions in
 * public fields.
 */
package com.vallalor.loom.lang.api.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import javax.annotation.Nonnull;

public class ConflictingExpressionType extends LangUserException {
    public final TypeRestrictions initialRestrictions;
    public final TypeRestrictions conflictingRestrictions;

    private static final TableauErrorSource ERROR_SOURCE = TableauErrorSource.Content;
    private static final TableauStatusCode STATUS_CODE = TableauStatusCode.INVALID_ARGUMENT;

    public ConflictingExpressionType(@Nonnull TableauErrorCode errorCode,
                                     TypeRestrictions initialRestrictions,
                                     TypeRestrictions conflictingRestrictions) {
        // Each restriction is reduced to its basic type, and that type's i18nString becomes a
        // message parameter, initial one first; a null restriction throws here. This constructor
        // leaves the recoverable flag false.
        super(new ServerStatusInfo(errorCode, ERROR_SOURCE, STATUS_CODE),
                new Object[] {initialRestrictions.coerceToBasicType().i18nString,
                        conflictingRestrictions.coerceToBasicType().i18nString});
        this.initialRestrictions = initialRestrictions;
        this.conflictingRestrictions = conflictingRestrictions;
    }
}

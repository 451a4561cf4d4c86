/*
 * Exception for a field whose type restrictions are ambiguous. It stores the field name and the
 * restrictions object, and formats the restrictions into readable text as the second message
 * argument.
 */
package com.vallalor.loom.exceptions.backend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class TypeAmbiguity extends LangUserException {

    public final String fieldName;
    /**
     * Keeps the restrictions object itself, not the printed text, so a catcher can inspect it
     * further.
     */
    public final TypeRestrictions typeRestrictions;

    public TypeAmbiguity(@Nonnull final ServerStatusInfo serverStatusInfo, String fieldName, TypeRestrictions typeRestrictions) {
        // prettyPrint is called before any field is assigned, so a null typeRestrictions throws
        // NullPointerException at this point. The message arguments are ordered as field name
        // first, then printed restrictions.
        super(serverStatusInfo, new Object[]{fieldName, typeRestrictions.prettyPrint()});
        this.fieldName = fieldName;
        this.typeRestrictions = typeRestrictions;
    }
}

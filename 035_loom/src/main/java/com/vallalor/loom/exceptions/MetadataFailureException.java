/*
 * User exception for a metadata failure on a relation; the relation's display name is both the
 * message parameter and a public field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class MetadataFailureException extends LangUserException {
    public final String relationDisplayName;

    public MetadataFailureException(@Nonnull ServerStatusInfo serverStatusInfo, String relationDisplayName) {
        super(serverStatusInfo, relationDisplayName);
        this.relationDisplayName = relationDisplayName;
    }
}

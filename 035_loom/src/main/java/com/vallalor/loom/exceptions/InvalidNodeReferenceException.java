/*
 * User exception for an invalid node reference. The string form of the path is the message
 * parameter, and the NodePath itself is kept.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class InvalidNodeReferenceException extends LangUserException {
    public final NodePath nodePath;

    public InvalidNodeReferenceException(@Nonnull ServerStatusInfo serverStatusInfo, NodePath nodePath) {
        // nodePath must be non-null, because toString is called on it before the field is set.
        super(serverStatusInfo, nodePath.toString());
        this.nodePath = nodePath;
    }
}

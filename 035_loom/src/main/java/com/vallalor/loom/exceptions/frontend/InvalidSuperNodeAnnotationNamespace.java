/*
 * Raises a fatal user error for a supernode annotation with an invalid namespace, reporting the
 * annotation node's id and the namespace.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.doc.fileformat.SuperNodeAnnotation;
import com.vallalor.loom.lang.api.exceptions.LangFatalUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Used when an annotation node has an invalid namespace
 */
public class InvalidSuperNodeAnnotationNamespace extends LangFatalUserException
{
    public InvalidSuperNodeAnnotationNamespace(@Nonnull final ServerStatusInfo serverStatusInfo,
                                               final SuperNodeAnnotation annotation)
    {
        // Only the id and namespace are extracted and the annotation is not kept; a null
        // annotation or annotation node throws NullPointerException before the superclass runs.
        super(serverStatusInfo, annotation.getAnnotationNode().getId(),
                                annotation.getNamespace());
    }
}

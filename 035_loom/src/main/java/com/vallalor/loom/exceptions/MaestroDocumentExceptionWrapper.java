/*
 * Lets a document-layer failure travel as a LangUserException while reporting exactly the wrapped
 * exception's text and details.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Wraps a document exception as a language user exception, delegating the messages,
 * the unresolved error message and the additional information to the wrapped exception.
 */
public class MaestroDocumentExceptionWrapper extends LangUserException {

    public final MaestroDocumentException documentException;

    public MaestroDocumentExceptionWrapper(MaestroDocumentException documentException) {
        // The status info comes from the wrapped exception, which also becomes the cause. A null
        // documentException throws here before anything is stored.
        super(documentException.getServerStatusInfo(), documentException);
        this.documentException = documentException;
    }

    /**
     * Overridden so the wrapper's message cannot differ from the wrapped one, however the parent
     * would format it.
     */
    @Override
    public String getMessage() {
        return documentException.getMessage();
    }

    @Override
    public String getMessage(Locale locale) {
        return documentException.getMessage(locale);
    }

    @Override
    public ErrorMessage getUnresolvedErrorMessage() {
        return documentException.getUnresolvedErrorMessage();
    }

    /**
     * Returns whatever the wrapped exception returns, null included.
     */
    @Nullable
    @Override
    public Map<String, String> additionalInformation() {
        return documentException.additionalInformation();
    }
}

/*
 * Wraps a JAXB exception, passing it on as the cause and using its localized message as the single
 * message argument.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import jakarta.xml.bind.JAXBException;

import javax.annotation.Nonnull;

public class UnableToWriteXmlException extends LangSystemException {
    public UnableToWriteXmlException(@Nonnull final ServerStatusInfo serverStatusInfo, final JAXBException jaxException) {
        // Java evaluates the argument array before the super call runs, so a null jaxException
        // throws NullPointerException here. The array then holds exactly one element.
        super (serverStatusInfo, jaxException, new Object[]{jaxException.getLocalizedMessage()});
    }
}

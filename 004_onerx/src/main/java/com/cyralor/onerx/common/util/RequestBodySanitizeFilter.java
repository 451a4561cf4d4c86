package com.cyralor.onerx.common.util;

import java.io.IOException;
import java.util.Collection;

import javax.annotation.Resource;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.ReaderInterceptor;
import javax.ws.rs.ext.ReaderInterceptorContext;

import org.springframework.stereotype.Component;

/**
 * Escapes HTML in the String fields of every request body the resources read, through
 * {@link InputSanitizer}. Only the project's own request types (and collections of them) are
 * touched; raw strings (signed webhook payloads), streams and
 * multipart bodies pass unchanged.
 */
@Provider
@Component
public class RequestBodySanitizeFilter implements ReaderInterceptor {

    @Resource(name = InputSanitizer.BEAN_NAME)
    private InputSanitizer inputSanitizer;

    @Override
    public Object aroundReadFrom(final ReaderInterceptorContext context) throws IOException, WebApplicationException {
        final Object entity = context.proceed();
        if (entity instanceof Collection || (entity != null && entity.getClass().getName().startsWith("com.cyralor."))) {
            return inputSanitizer.sanitizeObject(entity);
        }
        return entity;
    }
}

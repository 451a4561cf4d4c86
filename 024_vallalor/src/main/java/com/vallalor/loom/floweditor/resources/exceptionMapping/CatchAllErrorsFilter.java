/*
 * Wraps the rest of the servlet filter chain so that any Exception thrown downstream is logged and
 * turned into a JSON 500 response carrying a localized generic error message, instead of
 * propagating to the container; it holds no state beyond its logger, and init and destroy do
 * nothing.
 */
package com.vallalor.loom.floweditor.resources.exceptionMapping;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.helpers.HttpErrorHelpers;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A filter which serves as a catch-all for any exception that occurs anywhere in the filter chain
 */
public class CatchAllErrorsFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(CatchAllErrorsFilter.class);

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException {
        try {
            // The try covers everything after this filter, including the servlet itself; only
            // Exception is caught, so Errors still propagate.
            chain.doFilter(request, response);
        } catch (Exception ex) {
            log.warn("Uncaught error in the filter chain", ex);
            I18nString localizedString = new I18nString("loomFlowEditorResourceBundle", "UnknownServiceError");
            // The generic bundle message is resolved in the request's locale, so no exception
            // detail reaches the client.
            String message = localizedString.getMessage(request.getLocale());

            // The cast assumes an HTTP servlet container; sendJsonError needs the HTTP response to
            // set the status and body.
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            HttpErrorHelpers.sendJsonError(httpResponse, 500, HttpErrorHelpers.asJsonString(message));
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {}

    @Override
    public void destroy() {}

}

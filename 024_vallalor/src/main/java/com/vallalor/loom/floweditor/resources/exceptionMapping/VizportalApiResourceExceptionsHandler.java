/*
 * Turns publish-flow exceptions into REST error responses whose status, universal error id and
 * localized message all come from the exception itself. It logs each one at info level with its
 * stack trace, and its @Order value places it among the other advice beans.
 */
package com.vallalor.loom.floweditor.resources.exceptionMapping;

import com.vallalor.loom.common.exceptionMapping.ErrorOrders;
import com.vallalor.loom.rest.api.RestErrorMsg;
import com.vallalor.loom.vizportal.exceptions.VizportalApiPublishFlowException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;

/**
 * This is an exception handler responsible for catching/handling any exceptions
 * that come up while interacting with the vizportal API
 */
@ControllerAdvice
@Order(ErrorOrders.RESOURCE_HANDLERS)
public class VizportalApiResourceExceptionsHandler {

    private static final Logger logger = LoggerFactory.getLogger(VizportalApiResourceExceptionsHandler.class);

    @ExceptionHandler(VizportalApiPublishFlowException.class)
    public ResponseEntity<RestErrorMsg> handlePublishFlowException(
            VizportalApiPublishFlowException ex,
            WebRequest request) {
        logger.info(ex.getMessage(), ex);

        // The status is read from the exception's server status info, and the id from its
        // unresolved error message.
        int statusCode = ex.getServerStatusInfo().getHttpStatusCode();
        String errorId = ex.getUnresolvedErrorMessage().locMessage.getUniversalId();
        // The message is localized to the request's locale.
        String message = ex.getMessage(request.getLocale());

        return ResponseEntity.status(statusCode).body(
            new RestErrorMsg(message, errorId));

    }
}

/*
 * Turns any Throwable that reaches JAX-RS into a JSON error body. It picks the HTTP status from
 * the exception's type and wraps an ApiResponseStatus in a GenericResponseEntity. Branches are
 * tested from top to bottom and the first match wins, so a subtype is handled by whichever of its
 * supertypes appears first.
 */
package com.cyralor.onerx.common.exception.model;

import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static javax.ws.rs.core.Response.Status.FORBIDDEN;
import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;
import static javax.ws.rs.core.Response.Status.NOT_FOUND;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.StatusType;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Provider
public class GenericExceptionMapper extends Throwable
        implements ExceptionMapper<Throwable> {
    
    private static final Logger log = LogManager.getLogger(GenericExceptionMapper.class);

    private static final long serialVersionUID = 1L;

    public Response toResponse(Throwable exception) {
        StatusType status = INTERNAL_SERVER_ERROR;
        // Zero means no specific code was found, and the body then falls back to the status's own
        // number.
        int code = 0;
        // This test must stay ahead of UserInputException, its parent class, or not-found errors
        // would become 400s; code stays 0 here, so the body's code is always 404.
        if (exception instanceof ResourceNotFoundException) {
            status = NOT_FOUND;
        } else if (exception instanceof UserInputException) {
            UserInputException userInputException = (UserInputException) exception;
            status = BAD_REQUEST;
            code = userInputException.getErrorCode();
        } else if (exception instanceof ForbiddenAccessException) {
            status = FORBIDDEN;
        } else if (exception instanceof SystemException) {
            SystemException systemException = (SystemException) exception;
            code = systemException.getErrorCode();
            status = INTERNAL_SERVER_ERROR;
            log.error("mapping error to HTTP response", exception);
        } else if (exception instanceof WebApplicationException) {
            WebApplicationException webAppEx = (WebApplicationException) exception;
            // Reuses the status already carried by the exception's response; for example, a
            // NotFoundException yields 404.
            status = webAppEx.getResponse().getStatusInfo();
            log.error("mapping error to HTTP response", exception);
        } else if(exception instanceof FileUploadException) {
            FileUploadException fileUploadException = (FileUploadException) exception;
            status = INTERNAL_SERVER_ERROR;
            code = fileUploadException.getErrorCode();
            log.error("mapping error to HTTP response", exception);
        }  else if (exception instanceof RuntimeException) {
            status = INTERNAL_SERVER_ERROR;
            code = INTERNAL_SERVER_ERROR.getStatusCode();
            // Any other throwable, such as a checked exception with no branch, keeps status 500
            // and code 0 and is not logged.
            log.error("Runtime Exception", exception);
        }

        // The message is the exception's own and may be null. A UserInputException with error code
        // 0 gets body code 400, while one with 4001 keeps 4001.
        ApiResponseStatus error = ApiResponseStatus.builder()
                .message(exception.getMessage())
                .code(code != 0 ? code : status.getStatusCode())
                .status(status.getReasonPhrase())
                .build();
        GenericResponseEntity<Object> apiResponseEntity = GenericResponseEntity.builder()
                .error(error)
                .build();
        return Response.status(status).entity(apiResponseEntity).type("application/json").build();
    }

}

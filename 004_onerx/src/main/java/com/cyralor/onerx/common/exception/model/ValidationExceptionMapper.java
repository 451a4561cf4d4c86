/*
 * Maps Bean Validation's ConstraintViolationException to a 400 response with a JSON body. The body
 * lists each violation as field: message, and the same list is logged as a warning.
 */
package com.cyralor.onerx.common.exception.model;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.stream.Collectors;

import javax.validation.ConstraintViolationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Provider
@Component
public class ValidationExceptionMapper implements ExceptionMapper<ConstraintViolationException> {

    private static final Logger log = LoggerFactory.getLogger(ValidationExceptionMapper.class);
    private static final char DOT = '.';
    private static final String COMMA_WITH_SPACE = ", ";
    private static final String COLON = ": ";

    @Override
    public Response toResponse(ConstraintViolationException exception) {
        // The violations come from a set, so their order in the message is not fixed; no
        // violations gives an empty message.
        String errorMessage = exception.getConstraintViolations().stream()
                .map(violation -> {
                    // The path's string form includes its parent nodes, so only the last segment
                    // is kept: create.arg0.name becomes name. A path with no dot has lastIndexOf
                    // -1 and is kept whole.
                    String propertyPath = violation.getPropertyPath().toString();
                    String fieldName = propertyPath.substring(propertyPath.lastIndexOf(DOT) + 1);
                    return fieldName + COLON + violation.getMessage();
                })
                .collect(Collectors.joining(COMMA_WITH_SPACE));

        log.warn("Validation error: {}", errorMessage);

        ApiResponseStatus error = ApiResponseStatus.builder()
                .message(errorMessage)
                .code(Status.BAD_REQUEST.getStatusCode())
                .status(Status.BAD_REQUEST.getReasonPhrase())
                .build();

        GenericResponseEntity<Object> apiResponseEntity = GenericResponseEntity.builder()
                .error(error)
                .build();

        // The content type of the response is fixed to JSON here.
        return Response.status(Status.BAD_REQUEST)
                .entity(apiResponseEntity)
                .type(MediaType.APPLICATION_JSON)
                .build();
    }

}

/*
 * Converts a ValidationErrorException into a 400 JSON-wrapped error. Its message lists each
 * violation as field: message and is logged at error level together with the validated class name.
 */
package com.cyralor.onerx.common.exception.model;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.stream.Collectors;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Provider
@Component
public class ValidationExceptionHandler implements ExceptionMapper<ValidationErrorException> {

    private static final Logger log = LoggerFactory.getLogger(ValidationExceptionHandler.class);
    private static final char DOT = '.';
    private static final String COMMA_WITH_SPACE = ", ";
    private static final String COLON = ": ";

    @Override
    public Response toResponse(ValidationErrorException exception) {
        // Entries follow HashSet iteration order, which is unspecified, and an empty set yields an
        // empty message.
        String errorMessage = exception.getViolations().stream()
                .map(violation -> {
                    String propertyPath = violation.getFieldName();
                    // Only the part after the last dot is kept, so patient.address.city becomes
                    // city. A name with no dot gives lastIndexOf -1, so the substring starts at 0
                    // and keeps the whole name. Each violation and its field name must be
                    // non-null.
                    String fieldName = propertyPath.substring(propertyPath.lastIndexOf(DOT) + 1);
                    return fieldName + COLON + violation.getMessage();
                })
                .collect(Collectors.joining(COMMA_WITH_SPACE));

        log.error("Validation error: {}, for class: {}", errorMessage, exception.getClassName());

        ApiResponseStatus error = ApiResponseStatus.builder()
                .message(errorMessage)
                .code(Status.BAD_REQUEST.getStatusCode())
                .status(Status.BAD_REQUEST.getReasonPhrase())
                .build();

        GenericResponseEntity<Object> apiResponseEntity = GenericResponseEntity.builder()
                .error(error)
                .build();

        return Response.status(Status.BAD_REQUEST)
                .entity(apiResponseEntity)
                .build();
    }
}

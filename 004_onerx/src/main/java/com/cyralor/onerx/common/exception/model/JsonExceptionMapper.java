/*
 * Answers a Jackson InvalidFormatException, raised when a JSON value cannot be converted to its
 * target type, with a 400 response that names the field and the rejected value.
 */
package com.cyralor.onerx.common.exception.model;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Provider
@Component
public class JsonExceptionMapper implements ExceptionMapper<InvalidFormatException> {

    private static final Logger log = LoggerFactory.getLogger(JsonExceptionMapper.class);

    @Override
    public Response toResponse(InvalidFormatException exception) {
        // Extract the field name from the path or fall back to a generic term
        String fieldName = "request field";
        // The loop keeps the last reference that has a name, which is the innermost property. For
        // items[2].dose the path holds items, an unnamed index and dose, so dose is reported.
        if (exception.getPath() != null) {
            for (JsonMappingException.Reference ref : exception.getPath()) {
                if (ref.getFieldName() != null) {
                    fieldName = ref.getFieldName();
                }
            }
        }
        // A null value is written as the word null in the message.
        Object invalidValue = exception.getValue();
        String errorMessage = String.format("Invalid value '%s' for field '%s'", invalidValue, fieldName);

        
        // The exception is the final argument, so SLF4J logs its stack trace after the formatted
        // message.
        log.warn("Validation error: {}", exception.getOriginalMessage(), exception);

        ApiResponseStatus error = ApiResponseStatus.builder()
                .message(errorMessage)
                .code(Status.BAD_REQUEST.getStatusCode())
                .status(Status.BAD_REQUEST.getReasonPhrase())
                .build();

        GenericResponseEntity<Object> apiResponseEntity = GenericResponseEntity.builder()
                .error(error)
                .build();

        // No media type is set here, unlike the constraint violation mapper.
        return Response.status(Status.BAD_REQUEST)
                .entity(apiResponseEntity)
                .build();
    }
}

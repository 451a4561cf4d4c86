/*
 * Turns LoomException failures thrown from Spring MVC controllers into RestErrorMsg responses,
 * acting as controller advice that extends ResponseEntityExceptionHandler. A LoomRuntimeException
 * is unwrapped to the LoomException it carries and then takes the same path, where the exception's
 * type picks one of three mappers or a plain 500 response. All mappers share the single
 * ErrorSanitizer given to the constructor, and each handled exception is logged after its response
 * is built.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.exceptions.LoomRuntimeException;
import com.vallalor.loom.common.exceptions.LoomTransientException;
import com.vallalor.loom.common.exceptions.LoomUserException;
import com.vallalor.loom.rest.LoomServerUserExceptionMapper;
import com.vallalor.loom.rest.api.BaseExceptionMapper;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.LoomTransientExceptionMapper;
import com.vallalor.loom.rest.api.LoomUserExceptionMapper;
import com.vallalor.loom.rest.api.RestErrorMsg;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishFlowUserException;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class ExceptionHandler extends ResponseEntityExceptionHandler {
  private static final StructuredLogger log = StructuredLogger.getLogger(ExceptionHandler.class);
  private final LoomUserExceptionMapper loomUserExceptionMapper;
  private final LoomTransientExceptionMapper loomTransientExceptionMapper;
  private final LoomServerUserExceptionMapper loomServerUserExceptionMapper;
  private final ErrorSanitizer errorSanitizer;

  /**
   * The three mappers are created here rather than injected, each around the same sanitizer, so
   * they live as long as this advice bean.
   */
  @Autowired
  public ExceptionHandler(ErrorSanitizer sanitizer){
    this.errorSanitizer = sanitizer;
    loomUserExceptionMapper = new LoomUserExceptionMapper(errorSanitizer);
    loomTransientExceptionMapper = new LoomTransientExceptionMapper(errorSanitizer);
    loomServerUserExceptionMapper = new LoomServerUserExceptionMapper(errorSanitizer);
  }

  @org.springframework.web.bind.annotation.ExceptionHandler(LoomRuntimeException.class)
  public ResponseEntity<RestErrorMsg> handleLoomRuntimeException(final HttpServletRequest request, final LoomRuntimeException loomRuntimeException) {
    // Delegates with the wrapped exception, so a runtime wrapper gets the same status mapping and
    // log entry as the exception it carries.
    return handleLoomException(request, loomRuntimeException.getWrappedException());
  }

  @org.springframework.web.bind.annotation.ExceptionHandler(LoomException.class)
  public ResponseEntity<RestErrorMsg> handleLoomException(final HttpServletRequest request, final LoomException loomException) {
    ResponseEntity<RestErrorMsg> response = null;
    // This branch is tested before the LoomUserException branch, so if this type is a kind of user
    // exception it still goes to the server-user mapper instead of the generic user one.
    if(loomException instanceof VizportalPublishFlowUserException){
      response = loomServerUserExceptionMapper.toResponse(request, (VizportalPublishFlowUserException) loomException);
    } else if (loomException instanceof LoomUserException) {
      // These are user errors
      response = loomUserExceptionMapper.toResponse(request, (LoomUserException) loomException);
    } else if (loomException instanceof LoomTransientException) {
      // These are transient exceptions
      response = loomTransientExceptionMapper.toResponse(request, (LoomTransientException) loomException);
    } else {
      // Any other LoomException falls through to HTTP 500, still built through the sanitizer.
      response = BaseExceptionMapper.buildResponse(request, HttpStatus.INTERNAL_SERVER_ERROR, loomException, errorSanitizer);
    }
    // Logged at info level for every branch, with the exception object attached, after the
    // response is chosen.
    log.info(EventType.fromString("rest-api-exception-handler"),
            StructuredLogAttributeMap.of("msg", "Error when processing request", "err", loomException));
    return response;
  }
}

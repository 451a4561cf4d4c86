/*
 * Shared base for mapping LoomException types to HTTP error responses. Each mapper fixes one
 * status and a sanitizer when it is built. toResponse hands off to the static buildResponse, which
 * callers can also use directly with any status. The response body is a RestErrorMsg holding the
 * localized, sanitized message and the exception's universal id.
 */
package com.vallalor.loom.rest.api;

import com.vallalor.loom.common.exceptions.LoomException;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public abstract class BaseExceptionMapper<T extends LoomException> {
  final protected HttpStatus responseStatus;
  final protected ErrorSanitizer errorSanitizer;

  public BaseExceptionMapper(HttpStatus responseStatus, ErrorSanitizer errorSanitizer) {
    this.responseStatus = responseStatus;
    this.errorSanitizer = errorSanitizer;
  }

  /**
   * Subclasses can override this to take the text or the id from somewhere else.
   */
  public ResponseEntity<RestErrorMsg> toResponse(HttpServletRequest request, T exception) {
    return buildResponse(request, responseStatus, exception, errorSanitizer);
  }

  /**
   * The request locale is used twice: once to localize the exception message and again for the
   * sanitizer.
   */
  public static ResponseEntity<RestErrorMsg> buildResponse(HttpServletRequest request, HttpStatus responseStatus, LoomException exception, ErrorSanitizer errorSanitizer) {
    // Sanitize every message that is returned out.
    String errorStr = errorSanitizer.sanitize(exception.getMessage(request.getLocale()), request.getLocale());
    // The id is the universal id of the unresolved message, so it stays the same in every locale.
    String errorId = exception.getUnresolvedErrorMessage().locMessage.getUniversalId();
    RestErrorMsg errorMsg = new RestErrorMsg(errorStr, errorId);
    return ResponseEntity.status(responseStatus).body(errorMsg);
  }

}

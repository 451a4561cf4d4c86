/*
 * Turns a publish-flow user exception into an HTTP 400 response. It reads the error detail from
 * the exception's response and runs it through the shared sanitizer using the request locale. The
 * result goes into a RestErrorMsg whose id is a fixed string. It overrides the base mapper's
 * default path, which takes the message and id from the exception itself.
 */
package com.vallalor.loom.rest;

import com.vallalor.loom.rest.api.BaseExceptionMapper;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.RestErrorMsg;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishFlowUserException;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class LoomServerUserExceptionMapper extends BaseExceptionMapper<VizportalPublishFlowUserException> {
  public LoomServerUserExceptionMapper(ErrorSanitizer errorSanitizer) {
    super(HttpStatus.BAD_REQUEST, errorSanitizer);
  }


  @Override
  public ResponseEntity<RestErrorMsg> toResponse(HttpServletRequest request, VizportalPublishFlowUserException exception) {
    // The text comes from the exception's response error detail, not from the exception message,
    // and is sanitized like every other outgoing message.
    String errorStr = errorSanitizer.sanitize(exception.getResponse().getError().getDetail(), request.getLocale());
    String idToCreate = "idToCreate";

    RestErrorMsg errorMsg = new RestErrorMsg(errorStr, idToCreate);
    return ResponseEntity.status(responseStatus).body(errorMsg);
  }
}

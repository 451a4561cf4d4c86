/*
 * Turns five exception types thrown by the two versioning controllers into ResponseEntity bodies
 * that carry the exception message and a fixed error id. Three document-level failures (invalid
 * relative path, incompatible software version, unsupported document features) become 422. A
 * java.io FileNotFoundException becomes 403, and FileNotFoundLoomException becomes 404. @Order(0)
 * puts this advice ahead of any advice with a higher order value. Other exception types fall
 * through to the remaining handlers.
 */
package com.vallalor.loom.rest.exceptions;

import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.IncompatibleSoftwareVersionException;
import com.vallalor.loom.doc.exceptions.InvalidRelativePathException;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.vallalor.loom.rest.api.RestErrorMsg;
import com.vallalor.loom.rest.resources.VersioningResource;

import java.io.FileNotFoundException;

import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Maps exceptions thrown from the versioning APIs into readable messages
 */
@ControllerAdvice(assignableTypes = {
  VersioningResource.class,
  com.vallalor.loom.rest.desktop.resources.VersioningResource.class
})
@Order(0)
public class VersioningExceptionsMapper {

  // The errorId is a fixed string a client can match on, while errorStr is free text from
  // getMessage and can be null.
  @ExceptionHandler(InvalidRelativePathException.class)
  public ResponseEntity<RestErrorMsg> handleInvalidRelativePathException(InvalidRelativePathException e) {
    final String errorStr = e.getMessage();
    final String errorId = "InvalidRelativePathException";
    return new ResponseEntity<>(new RestErrorMsg(errorStr, errorId), HttpStatus.UNPROCESSABLE_ENTITY);
  }

  // Same shape as the handler above: the message plus a fixed id, returned as 422 Unprocessable
  // Entity.
  @ExceptionHandler(IncompatibleSoftwareVersionException.class)
  public ResponseEntity<RestErrorMsg> handleIncompatibleSoftwareVersionException(IncompatibleSoftwareVersionException e) {
    final String errorStr = e.getMessage();
    final String errorId = "IncompatibleSoftwareVersionException";
    return new ResponseEntity<>(new RestErrorMsg(errorStr, errorId), HttpStatus.UNPROCESSABLE_ENTITY);
  }

  @ExceptionHandler(UnsupportedDocumentFeaturesException.class)
  public ResponseEntity<RestErrorMsg> handleUnsupportedDocumentFeaturesException(UnsupportedDocumentFeaturesException e) {
    final String errorStr = e.getMessage();
    final String errorId = "UnsupportedDocumentFeaturesException";
    return new ResponseEntity<>(new RestErrorMsg(errorStr, errorId), HttpStatus.UNPROCESSABLE_ENTITY);
  }

  // The handler and errorId say FileAccessException although the caught type is
  // java.io.FileNotFoundException, so clients receive 403 with that id, not 404.
  @ExceptionHandler(FileNotFoundException.class)
  public ResponseEntity<RestErrorMsg> handleFileAccessException(FileNotFoundException exception) {
    final String errorStr = exception.getMessage();
    final String errorId = "FileAccessException";
    return new ResponseEntity<>(new RestErrorMsg(errorStr, errorId), HttpStatus.FORBIDDEN);
  }

  // The id FileNotFoundException here belongs to FileNotFoundLoomException, so a client seeing it
  // got 404, while the JDK exception above yields a different id and status.
  @ExceptionHandler(FileNotFoundLoomException.class)
  public ResponseEntity<RestErrorMsg> handleFileNotFoundException(FileNotFoundLoomException exception) {
    final String errorStr = exception.getMessage();
    final String errorId = "FileNotFoundException";
    return new ResponseEntity<>(new RestErrorMsg(errorStr, errorId), HttpStatus.NOT_FOUND);
  }
}

/*
 * Turns Salesforce prediction exceptions thrown by the three prediction and connection controllers
 * into RestErrorMsg error bodies. Each handler localises the message with the request's locale and
 * adds the universal ID of the exception's error message, so clients get readable text and a
 * stable identifier. Access-denied and general prediction failures become 400, and not-found
 * becomes 404.
 */
package com.vallalor.loom.common.resources.salesforce.predictions;

import com.vallalor.loom.rest.api.RestErrorMsg;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionAccessDeniedException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;

/**
 * assignableTypes limits these handlers to the listed controllers, so exceptions from other
 * controllers are not handled here.
 */
@ControllerAdvice(assignableTypes = {
        LegacyLocalSalesforceConnectionResource.class,
        LegacySalesforcePredictionResource.class,
        SalesforcePredictionResource.class
})
@Order(Ordered.HIGHEST_PRECEDENCE)
public class SalesforceExceptionMapper {
  private static final Logger logger = LoggerFactory.getLogger(SalesforceExceptionMapper.class);


  // When more than one handler here matches, Spring uses the one whose declared exception type is
  // closest in the hierarchy to the thrown exception.
  @ExceptionHandler(SalesforcePredictionAccessDeniedException.class)
  public ResponseEntity<RestErrorMsg>
  handleNotAllowed(SalesforcePredictionAccessDeniedException ex, WebRequest request) {
    // Logged at info level with the stack trace. Not-found is not logged, and other prediction
    // failures are logged only at debug level.
    logger.info(ex.getMessage(), ex);
    return ResponseEntity.status(HttpStatus.BAD_REQUEST)
      .body(new RestErrorMsg(ex.getMessage(request.getLocale()), ex.getErrorMessage().locMessage.getUniversalId()));
  }

  @ExceptionHandler(SalesforcePredictionNotFoundException.class)
  public ResponseEntity<RestErrorMsg>
  handleNotFound(SalesforcePredictionNotFoundException ex, WebRequest request) {
    return ResponseEntity.status(HttpStatus.NOT_FOUND)
      .body(new RestErrorMsg(ex.getMessage(request.getLocale()), ex.getErrorMessage().locMessage.getUniversalId()));
  }

  @ExceptionHandler(SalesforcePredictionException.class)
  public ResponseEntity<RestErrorMsg>
  handleBadRequest(SalesforcePredictionException ex, WebRequest request) {
    logger.debug(ex.getMessage(), ex);
    return ResponseEntity.status(HttpStatus.BAD_REQUEST)
      .body(new RestErrorMsg(ex.getMessage(request.getLocale()), ex.getErrorMessage().locMessage.getUniversalId()));
  }
}

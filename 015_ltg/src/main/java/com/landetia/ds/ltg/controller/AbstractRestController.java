/*
 * Turns exceptions thrown by request handlers into JSON error responses with an HTTP status and a
 * readable message, through Spring @ExceptionHandler methods that subclassing controllers inherit.
 * Each handler logs the exception at info or error level and ends in buildResponse, which wraps
 * the status code and text in an ErrorMessage body. Binding and validation failures become 400
 * responses whose text is built by formatParamValidationMessage, joining per-parameter entries
 * with ". ". Not-found maps to 404 and the unauthorized exception to 403, while the plain
 * Exception handler covers anything else with a fixed 500 message.
 */
package com.landetia.ds.ltg.controller;

import com.landetia.ds.ltg.resource.BadRequestException;
import com.landetia.ds.ltg.resource.ErrorMessage;
import com.landetia.platform.auth.resource.VaiUnauthorizedException;
import com.landetia.ds.ltg.resource.ResourceNotFoundException;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Path;
import javax.validation.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.PropertyAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.support.WebExchangeBindException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.server.ServerWebInputException;

public class AbstractRestController {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractRestController.class);

	/**
	 * The body repeats the numeric status, e.g. 400 for BAD_REQUEST, next to the message so
	 * clients can read both from the JSON.
	 */
	static ResponseEntity<ErrorMessage> buildResponse(HttpStatus status, String message) {
		return ResponseEntity.status(status)
				.contentType(MediaType.APPLICATION_JSON)
				.body(new ErrorMessage(status.value(), message));
	}

	/**
	 * With no annotation value, Spring takes the handled exception type from the method parameter.
	 */
	@ExceptionHandler
	public ResponseEntity<ErrorMessage> handleResourceNotFound(ResourceNotFoundException ex) {
		LOG.info("Resource not found: {}", ex.getMessage());
		return buildResponse(HttpStatus.NOT_FOUND, ex.getMessage());
	}

	@ExceptionHandler
	public ResponseEntity<ErrorMessage> handleUnauthorized(VaiUnauthorizedException ex) {
		LOG.info("Unauthorized: {}", ex.getMessage());
		// An unauthorized exception is answered with 403 FORBIDDEN, not 401.
		return buildResponse(HttpStatus.FORBIDDEN, ex.getMessage());
	}

	/**
	 * Shared by the missing-parameter and web-input handlers; the text is the first
	 * IllegalArgumentException message in the cause chain, or the exception's own message if none
	 * is found.
	 */
	private ResponseEntity<ErrorMessage> handleBadRequestInternal(Exception ex) {
		LOG.info("Bad request: {}", ex.getMessage());
		return buildResponse(HttpStatus.BAD_REQUEST,
				checkInvalidValueException(ex, ex.getCause()));
	}

	@ExceptionHandler(MissingServletRequestParameterException.class)
	public ResponseEntity<ErrorMessage> handleMissingServletRequestParameter(MissingServletRequestParameterException ex) {
		return handleBadRequestInternal(ex);
	}

	@ExceptionHandler(WebExchangeBindException.class)
	public ResponseEntity<ErrorMessage> handleWebExchangeBindException(WebExchangeBindException ex) {
		// Only the first field error is reported when one exists, e.g. field "size" rejected as -1
		// gives "Invalid size -1"; global errors alone go to the joined message below.
		FieldError fieldError = ex.getFieldError();
		String errMessage;
		if (fieldError != null) {
			errMessage = "Invalid " + fieldError.getField() + " " + fieldError.getRejectedValue();
		} else {
			errMessage = exctractBindResultError(ex);
		}
		return buildResponse(HttpStatus.BAD_REQUEST, errMessage);
	}
	
	/**
	 * Joins the default messages of all errors with ". ", so messages "a" and "b" give "a. b";
	 * with no errors the flag stays true, a warning is logged and "Unknown error" is returned.
	 */
	private String exctractBindResultError(WebExchangeBindException ex) {
		StringBuilder errBuilder = new StringBuilder();
		boolean first = true;
		for (ObjectError error: ex.getAllErrors()) {
			if (!first) {
				errBuilder.append(". ");
			}
			errBuilder.append(error.getDefaultMessage());
			first = false;
		}
		if (first) {
			LOG.warn("Unknown WebExchangeBindException error: {}", ex.getMessage());
		}
		return first ? "Unknown error" : errBuilder.toString();
	}

	@ExceptionHandler(ServerWebInputException.class)
	public ResponseEntity<ErrorMessage> handleServerWebInputException(ServerWebInputException ex) {
		return handleBadRequestInternal(ex);
	}


	/**
	 * Recursively walks the cause chain, never checking t itself; e.g. t caused by a
	 * RuntimeException caused by IllegalArgumentException("bad time") returns "bad time", and
	 * reaching the chain's end returns t's message.
	 */
	public String checkInvalidValueException(Throwable t, Throwable cause) {
		if (cause == null) {
			return t.getMessage();
		} else if (cause instanceof IllegalArgumentException) {
			return cause.getMessage();
		} else {
			return checkInvalidValueException(t, cause.getCause());
		}
	}

	@ExceptionHandler(PropertyAccessException.class)
	public ResponseEntity<ErrorMessage> handlePropertyAccess(PropertyAccessException ex) {
		LOG.info("Property access: {}", ex.getMessage());
		String msg = checkInvalidValueException(ex, ex.getCause());
		// A type mismatch adds the parameter name and raw value: name "page", value "abc" gives
		// "Invalid page [abc]: " followed by the cause-derived message.
		if (ex instanceof MethodArgumentTypeMismatchException) {
			MethodArgumentTypeMismatchException mex = (MethodArgumentTypeMismatchException) ex;
			StringBuilder builder = new StringBuilder("");
			formatParamValidationMessage(builder, mex.getName(),
					String.valueOf(mex.getValue()), msg);
			msg = builder.toString();
		}
		return buildResponse(HttpStatus.BAD_REQUEST, msg);
	}

	@ExceptionHandler(BindException.class)
	public ResponseEntity<ErrorMessage> handleBindException(BindException ex) {
		LOG.info("Bind exception: {}", ex.getMessage());
		StringBuilder builder = new StringBuilder("");
		// Field errors get the "Invalid param [value]: " prefix; object-level errors leave param
		// null, so only their default message is appended.
		for (final ObjectError objectError : ex.getAllErrors()) {
			String param = null;
			String value = null;
			if (objectError instanceof FieldError) {
				final FieldError fieldError = (FieldError) objectError;
				param = fieldError.getField();
				value = String.valueOf(fieldError.getRejectedValue());
			}
			formatParamValidationMessage(builder, param, value,
					objectError.getDefaultMessage());
		}

		// The builder stays empty only when there are no errors at all, in which case the
		// exception's own message is used.
		if (builder.length() > 0) {
			return ResponseEntity.status(HttpStatus.BAD_REQUEST)
					.contentType(MediaType.APPLICATION_JSON)
					.body(new ErrorMessage(HttpStatus.BAD_REQUEST.value(),
							builder.toString()));
		} else {
			return buildResponse(HttpStatus.BAD_REQUEST, ex.getMessage());
		}
	}

	@ExceptionHandler(ValidationException.class)
	public ResponseEntity<ErrorMessage> handleValidationException(ValidationException ex) {
		LOG.info("Validation exception: {}", ex.getMessage());

		if (ex instanceof ConstraintViolationException) {
			ConstraintViolationException cex = (ConstraintViolationException) ex;
			StringBuilder builder = new StringBuilder("");

			// The last node of the property path becomes the parameter name, e.g. a path ending in
			// "time" reports "time"; "<>" remains if the path has no nodes.
			for (ConstraintViolation<?> cv : cex.getConstraintViolations()) {
				String param = "<>";
				for (Path.Node node : cv.getPropertyPath()) {
					param = node.getName();
				}
				String value = String.valueOf(cv.getInvalidValue());
				String msg = cv.getMessage();
				formatParamValidationMessage(builder, param, value, msg);
			}

			if (builder.length() > 0) {
				return buildResponse(HttpStatus.BAD_REQUEST, builder.toString());
			}
		}
		// Reached for validation exceptions that are not constraint violations, or that carry no
		// violations.
		return buildResponse(HttpStatus.BAD_REQUEST, ex.getMessage());
	}

	/**
	 * Appends one entry, putting ". " first only when the builder already holds text; two calls
	 * give e.g. "Invalid size [0]: must be positive. Invalid page [-1]: must not be negative", and
	 * a null param appends just msg.
	 */
	static void formatParamValidationMessage(StringBuilder builder, String param,
		String value, String msg) {
		if (builder.length() > 0) {
			builder.append(". ");
		}
		if (param != null) {
			builder.append("Invalid ");
			builder.append(param);
			builder.append(" [");
			builder.append(value);
			builder.append("]: ");
		}
		builder.append(msg);
	}

	@ExceptionHandler(BadRequestException.class)
	public ResponseEntity<ErrorMessage> handleBadRequestException(BadRequestException ex) {
		LOG.info("Bad request: {}", ex.getMessage());
		// The text comes from the exception's details object rather than from getMessage.
		return buildResponse(HttpStatus.BAD_REQUEST, ex.getDetails().getMessage());
	}

	/**
	 * Catch-all: the client sees only "internal error" while the full stack trace goes to the
	 * error log.
	 */
	@ExceptionHandler
	public ResponseEntity<ErrorMessage> handleInternalServerError(Exception ex) {
		LOG.error("Internal error {}: {}", ex.getClass().getSimpleName(), ex.getMessage(), ex);
		return buildResponse(HttpStatus.INTERNAL_SERVER_ERROR, "internal error");
	}

}

/*
 * Maps exceptions thrown from controllers to JSON error bodies of code and message, with the HTTP
 * status taken from the chosen ErrorCode. Spring picks the handler with the most specific
 * exception type, so the Exception handler only sees what no other method matches. Every path
 * except the method-not-supported one goes through respond, which keeps the status and the body
 * tied to the same ErrorCode.
 */
package dalmelia.cexport.global.error;

import jakarta.validation.ConstraintViolationException;

import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingRequestHeaderException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.HandlerMethodValidationException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.resource.NoResourceFoundException;

/**
 * 오류 응답 — ErrorCode 의 HTTP 상태와 {code, message}. BusinessException 은 자기 메시지,
 * 입력 검증 실패는 INVALID_INPUT(첫 필드의 메시지), 그 밖의 예외는 INTERNAL_ERROR.
 */
@Slf4j
@RestControllerAdvice
public class GlobalExceptionHandler {

    public record ErrorResponse(String code, String message) {
        /**
         * A null message falls back to the code's own message, so the body's message field is
         * filled whenever the code has one.
         */
        public static ErrorResponse of(ErrorCode errorCode, String message) {
            return new ErrorResponse(errorCode.getCode(), message != null ? message : errorCode.getMessage());
        }
    }

    @ExceptionHandler(BusinessException.class)
    public ResponseEntity<ErrorResponse> handleBusiness(BusinessException e) {
        ErrorCode code = e.getErrorCode();
        // Server-side codes are logged at error with the stack trace. Client-side ones go only to
        // debug, so routine rejections don't fill the error log.
        if (code.getStatus().is5xxServerError()) {
            log.error("[Error] {} {}", code.getCode(), e.getMessage(), e);
        } else {
            log.debug("[Error] {} {}", code.getCode(), e.getMessage());
        }
        return respond(code, e.getMessage());
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<ErrorResponse> handleInvalidBody(MethodArgumentNotValidException e) {
        // Only the first field error is reported. A constraint without a message becomes "<field>
        // 값이 올바르지 않습니다.", and a result with no field errors at all falls back to the INVALID_INPUT
        // message.
        String msg = e.getBindingResult().getFieldErrors().stream()
                .map(f -> f.getDefaultMessage() != null ? f.getDefaultMessage() : f.getField() + " 값이 올바르지 않습니다.")
                .findFirst().orElse(ErrorCode.INVALID_INPUT.getMessage());
        return respond(ErrorCode.INVALID_INPUT, msg);
    }

    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity<ErrorResponse> handleConstraint(ConstraintViolationException e) {
        // Unlike body validation, all violations are joined; two violations give "path1: msg1,
        // path2: msg2".
        String msg = e.getConstraintViolations().stream()
                .map(v -> v.getPropertyPath() + ": " + v.getMessage()).collect(Collectors.joining(", "));
        return respond(ErrorCode.INVALID_INPUT, msg);
    }

    @ExceptionHandler(HandlerMethodValidationException.class)
    public ResponseEntity<ErrorResponse> handleMethodValidation(HandlerMethodValidationException e) {
        // Only the first validation error's default message is used; an empty list falls back to
        // the INVALID_INPUT message.
        String msg = e.getAllErrors().stream().map(err -> err.getDefaultMessage()).findFirst()
                .orElse(ErrorCode.INVALID_INPUT.getMessage());
        return respond(ErrorCode.INVALID_INPUT, msg);
    }

    /**
     * Malformed JSON, missing parameters, parts or headers, type mismatches and oversize uploads
     * all return the generic INVALID_INPUT message. The framework detail is only logged at debug
     * and never reaches the client.
     */
    @ExceptionHandler({HttpMessageNotReadableException.class, MissingServletRequestParameterException.class,
            MissingServletRequestPartException.class, MissingRequestHeaderException.class,
            MethodArgumentTypeMismatchException.class, MaxUploadSizeExceededException.class})
    public ResponseEntity<ErrorResponse> handleBadRequest(Exception e) {
        log.debug("[Error] bad request: {}", e.getMessage());
        return respond(ErrorCode.INVALID_INPUT, ErrorCode.INVALID_INPUT.getMessage());
    }

    /**
     * Authentication and access failures raised during controller handling map to the UNAUTHORIZED
     * and FORBIDDEN codes with their fixed messages.
     */
    @ExceptionHandler(AuthenticationException.class)
    public ResponseEntity<ErrorResponse> handleAuthentication(AuthenticationException e) {
        return respond(ErrorCode.UNAUTHORIZED, ErrorCode.UNAUTHORIZED.getMessage());
    }

    @ExceptionHandler(AccessDeniedException.class)
    public ResponseEntity<ErrorResponse> handleAccessDenied(AccessDeniedException e) {
        return respond(ErrorCode.FORBIDDEN, ErrorCode.FORBIDDEN.getMessage());
    }

    /**
     * Requests for unmapped paths surface as NoResourceFoundException and are answered with the
     * ENTITY_NOT_FOUND code.
     */
    @ExceptionHandler(NoResourceFoundException.class)
    public ResponseEntity<ErrorResponse> handleNotFound(NoResourceFoundException e) {
        return respond(ErrorCode.ENTITY_NOT_FOUND, ErrorCode.ENTITY_NOT_FOUND.getMessage());
    }

    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public ResponseEntity<Void> handleMethod(HttpRequestMethodNotSupportedException e) {
        // Returns the exception's own status with an empty body instead of an ErrorResponse.
        return ResponseEntity.status(e.getStatusCode()).build();
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<ErrorResponse> handleOther(Exception e) {
        // The catch-all logs the full stack trace and gives the client only the generic
        // INTERNAL_ERROR message.
        log.error("[Error] unhandled", e);
        return respond(ErrorCode.INTERNAL_ERROR, ErrorCode.INTERNAL_ERROR.getMessage());
    }

    private static ResponseEntity<ErrorResponse> respond(ErrorCode code, String message) {
        return ResponseEntity.status(code.getStatus()).body(ErrorResponse.of(code, message));
    }
}

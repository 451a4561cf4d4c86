/*
 * Turns the agent-disabled exception into a response body with ERROR status, carrying the
 * exception itself and using the exception's own HTTP status code. @Order(0) places this advice
 * ahead of advice beans with higher order values, so it handles that exception first.
 */
package com.vallalor.loom.rest.spring.tabagent;

import com.vallalor.loom.einsteingpt.copilot.api.EinsteinCopilotResponse;
import com.vallalor.loom.einsteingpt.copilot.exception.TableauAgentDisabledException;
import com.vallalor.loom.einsteingpt.copilot.status.CopilotStatus;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
@Order(0)
public class TableauAgentControllerAdvice {

    @ExceptionHandler(TableauAgentDisabledException.class)
    public ResponseEntity<EinsteinCopilotResponse> handleTableauAgentDisabled(final HttpServletRequest request,
                                                                              final TableauAgentDisabledException exception) {
        // HttpStatus.valueOf throws IllegalArgumentException when the code is not a known HTTP
        // status.
        return new ResponseEntity<>(EinsteinCopilotResponse.builder()
                .copilotException(exception)
                .status(CopilotStatus.Status.ERROR)
                .build(), HttpStatus.valueOf(exception.getHttpStatusCode()));
    }
}

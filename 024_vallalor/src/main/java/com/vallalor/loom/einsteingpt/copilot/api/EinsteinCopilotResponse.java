/*
 * Answer to a copilot request, built only through Builder from a status and an optional
 * CopilotException. The constructor derives the error message and the HTTP status from that
 * exception when build() runs. Null fields are omitted from the JSON, so a success without an
 * exception serializes as just "status".
 */
package com.vallalor.loom.einsteingpt.copilot.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.einsteingpt.copilot.exception.CopilotException;
import com.vallalor.loom.einsteingpt.copilot.status.CopilotStatus;

import org.springframework.http.HttpStatus;

/** The answer to a copilot request: its status and, on error, the error message. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EinsteinCopilotResponse {
    @JsonProperty("status")
    private final CopilotStatus.Status status;
    @JsonProperty("errorMessage")
    private final String errorMessage;
    /**
     * Not serialized; it is read only through getHttpStatusCode.
     */
    @JsonIgnore
    private final int httpStatusCode;

    private EinsteinCopilotResponse(Builder builder) {
        this.status = builder.status;
        // The message is taken from the exception once, at build time.
        this.errorMessage = builder.copilotException == null ? null : builder.copilotException.getMessage();
        // Without an exception the code is 200; with one it is the exception's own, e.g. 403 for
        // TableauAgentDisabledException or 500 from CopilotException's public constructor. The
        // status is set separately, so ERROR without an exception still gives 200.
        this.httpStatusCode = builder.copilotException == null
            ? HttpStatus.OK.value() : builder.copilotException.getHttpStatusCode();
    }

    public static Builder builder() {
        return new Builder();
    }

    public CopilotStatus.Status getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** 200, or the status of the exception the response reports. */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * Mutable and reusable: each build() makes a new response from the values set so far.
     */
    public static class Builder {
        private CopilotStatus.Status status;
        private CopilotException copilotException;

        public Builder status(CopilotStatus.Status status) {
            this.status = status;
            return this;
        }

        public Builder copilotException(CopilotException copilotException) {
            this.copilotException = copilotException;
            return this;
        }

        public EinsteinCopilotResponse build() {
            return new EinsteinCopilotResponse(this);
        }
    }
}

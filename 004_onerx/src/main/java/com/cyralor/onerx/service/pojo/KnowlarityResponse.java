/*
 * A click-to-call reply in which success or error is filled, each a Result of status, message,
 * call id and code; unknown JSON fields are ignored at both levels.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Knowlarity click-to-call answer: either success or error.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class KnowlarityResponse {

    private Result success;

    private Result error;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {

        private String status;

        private String message;

        private String call_id;

        private String code;
    }
}

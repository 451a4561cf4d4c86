package com.vallalor.loom.common.helpers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.rest.api.RestErrorMsg;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Writes error responses with a JSON body from servlet filters and servlets, which run outside
 * Spring MVC's exception handling.
 */
public final class HttpErrorHelpers {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private HttpErrorHelpers() {
    }

    /** Sends the status with an empty JSON object as body. */
    public static void sendJsonError(HttpServletResponse response, int status) throws IOException {
        sendJsonError(response, status, "{}");
    }

    public static void sendJsonError(HttpServletResponse response, int status, String json) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json);
        response.getWriter().flush();
    }

    /** The message as the JSON of a {@link RestErrorMsg} with no error id. */
    public static String asJsonString(String message) {
        try {
            return MAPPER.writeValueAsString(new RestErrorMsg(message, null));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/* Stand-in for the discovery engine's JsonProcessorException: JSON that could not be read. */
package com.fennerix.jackson.json;

public class JsonProcessorException extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonProcessorException(String message, Throwable cause) {
        super(message, cause);
    }
}

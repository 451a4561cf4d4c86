/* Stand-in for the discovery engine's CredentialTestResult: outcome and message of a credential test. */
package com.fennerix.discovery;

public class CredentialTestResult {

    public enum Result {
        OK, WRONG_TYPE, ACCESS_DENIED, ERROR, FAILED
    }

    private final Result result;
    private final String message;

    public CredentialTestResult(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return result + ": " + message;
    }
}

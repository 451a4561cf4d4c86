/*
 * Maps forty-five result codes, from success through cancellation, to hyphenated strings for JSON.
 * getCommandArgString writes them, and forValue parses them by exact match and throws on anything
 * else.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExtSvcErrorCode {
    /**
     * forValue gives extSvcErrorSuccess no special treatment; it is matched by its string like
     * every error entry. Inserting entries above it shifts ordinal() for all that follow.
     */
    extSvcErrorSuccess("ext-svc-error-success"),
    extSvcErrorUnknown("ext-svc-error-unknown"),
    extSvcErrorTimeout("ext-svc-error-timeout"),
    extSvcErrorRefused("ext-svc-error-refused"),
    extSvcErrorBadRequest("ext-svc-error-bad-request"),
    extSvcErrorServerNotFound("ext-svc-error-server-not-found"),
    extSvcErrorServerBusy("ext-svc-error-server-busy"),
    extSvcErrorServerUnavailable("ext-svc-error-server-unavailable"),
    extSvcErrorUnrecognizedServerSignature("ext-svc-error-unrecognized-server-signature"),
    extSvcErrorUnrecognizedServerVersion("ext-svc-error-unrecognized-server-version"),
    extSvcErrorUnrecognizedServerProtocol("ext-svc-error-unrecognized-server-protocol"),
    extSvcErrorNoConnection("ext-svc-error-no-connection"),
    extSvcErorrInvalidCert("ext-svc-erorr-invalid-cert"),
    extSvcErrorInvalidProxyApiKey("ext-svc-error-invalid-proxy-api-key"),
    extSvcErrorInvalidScript("ext-svc-error-invalid-script"),
    extSvcErrorInvalidConfig("ext-svc-error-invalid-config"),
    extSvcErrorMismatchingExtSvcType("ext-svc-error-mismatching-ext-svc-type"),
    extSvcErrorMissingPackage("ext-svc-error-missing-package"),
    extSvcErrorMissingProxyHeaders("ext-svc-error-missing-proxy-headers"),
    extSvcErrorProxyTimeout("ext-svc-error-proxy-timeout"),
    extSvcErrorSocketError("ext-svc-error-socket-error"),
    extSvcErrorSocketFailedToOpen("ext-svc-error-socket-failed-to-open"),
    extSvcErrorSocketClosed("ext-svc-error-socket-closed"),
    extSvcErrorSslFailedToCreate("ext-svc-error-ssl-failed-to-create"),
    extSvcErrorSslFailedToConnect("ext-svc-error-ssl-failed-to-connect"),
    extSvcErrorSslMismatchedHostName("ext-svc-error-ssl-mismatched-host-name"),
    extSvcErrorSslFailedToReadCaCert("ext-svc-error-ssl-failed-to-read-ca-cert"),
    /**
     * The string spells "dont" without an apostrophe, so forValue needs
     * "ext-svc-error-ssl-keys-dont-match" exactly.
     */
    extSvcErrorSslKeysDontMatch("ext-svc-error-ssl-keys-dont-match"),
    extSvcErrorRuntime("ext-svc-error-runtime"),
    extSvcErrorWriteFailed("ext-svc-error-write-failed"),
    extSvcErrorReadFailed("ext-svc-error-read-failed"),
    extSvcErrorCompressionFailed("ext-svc-error-compression-failed"),
    extSvcErrorNotImplemented("ext-svc-error-not-implemented"),
    extSvcErrorAuthFailure("ext-svc-error-auth-failure"),
    extSvcErrorAuthNotExpected("ext-svc-error-auth-not-expected"),
    extSvcErrorRequestEntityTooLarge("ext-svc-error-request-entity-too-large"),
    extSvcErrorUnsupportedAuthType("ext-svc-error-unsupported-auth-type"),
    extSvcErrorOauthCredentialsMissing("ext-svc-error-oauth-credentials-missing"),
    extSvcErrorOauthUnsupportedAuthType("ext-svc-error-oauth-unsupported-auth-type"),
    extSvcErrorOauthUnauthorized("ext-svc-error-oauth-unauthorized"),
    extSvcErrorHttpState("ext-svc-error-http-state"),
    extSvcErrorIncorrectResultType("ext-svc-error-incorrect-result-type"),
    extSvcErrorScriptDisabled("ext-svc-error-script-disabled"),
    /**
     * Multi-word names keep every word separate in the string, so this entry is written as
     * "ext-svc-error-http-request-to-https-port".
     */
    extSvcErrorHttpRequestToHttpsPort("ext-svc-error-http-request-to-https-port"),
    extSvcErrorCancelled("ext-svc-error-cancelled");

    private String m_commandArgString;

    private ExtSvcErrorCode(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ExtSvcErrorCode forValue(String strValue) {
        // Walks all forty-five entries in declaration order. "ext-svc-error-cancelled" is matched
        // only on the last comparison, and a miss makes every comparison before throwing.
        for (ExtSvcErrorCode val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        // The exception is unchecked and quotes the rejected text, so "timeout" produces
        // "Unrecognized ExtSvcErrorCode value 'timeout'" instead of returning extSvcErrorUnknown.
        throw new RuntimeException("Unrecognized ExtSvcErrorCode value '" + strValue + "'");
    }
}

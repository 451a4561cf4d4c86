package com.vallalor.loom.activityLogging;

/**
 * Attribute names attached to activities; getKeyValue gives the string key that is written, not
 * the enum constant name.
 */
public enum ActivityAttributeKey {
    ELAPSED("elapsed"),
    CONNECTION_ID("connectionId"), // use this anywhere you have a connection id
    DS_CLASS("dsClass"),
    AUTHENTICATION("authentication"),
    ERROR_CODE("errorCode"), // the tableau error code
    ERROR_SOURCE("errorSource"),
    GRPC_STATUS_CODE("grpcStatusCode"),
    HTTP_STATUS_CODE("httpStatusCode");
    private String keyValue;

    public String getKeyValue() {
        return keyValue;
    }

    ActivityAttributeKey(String s) {
        this.keyValue = s;
    }
}

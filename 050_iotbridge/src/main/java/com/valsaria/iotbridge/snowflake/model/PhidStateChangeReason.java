/*
 * Why the primary host state (PhidController) changed.
 */
package com.valsaria.iotbridge.snowflake.model;

public enum PhidStateChangeReason {
    FAILED_OPEN_CHANNEL,
    SUCCESSFUL_OPEN_CHANNEL,
    FAILED_CLIENT_CREATE,
    SUCCESSFUL_INSERT,
    FAILED_INSERT
}

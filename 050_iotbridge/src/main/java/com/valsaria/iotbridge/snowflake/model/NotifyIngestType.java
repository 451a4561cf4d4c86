/*
 * What a NotifyIngest notify reports: an edge node's birth, or new data.
 */
package com.valsaria.iotbridge.snowflake.model;

public enum NotifyIngestType {
    NBIRTH,
    DATA
}

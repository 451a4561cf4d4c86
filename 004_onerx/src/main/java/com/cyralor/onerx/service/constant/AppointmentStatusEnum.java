/*
 * Lists the three states an appointment can be in.
 */
package com.cyralor.onerx.service.constant;

public enum AppointmentStatusEnum {
    CONFIRMED,
    COMPLETED,
    CANCELLED
}

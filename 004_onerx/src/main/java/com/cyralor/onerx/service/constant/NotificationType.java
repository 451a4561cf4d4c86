/*
 * Names the three kinds of notification the service distinguishes.
 */
package com.cyralor.onerx.service.constant;

public enum NotificationType {
    RX_ASSIGNMENT,
    START_WRAPUP_TIMER,
    DOCTOR_MARKED_AWAY
}
